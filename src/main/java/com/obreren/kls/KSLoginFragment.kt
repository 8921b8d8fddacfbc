/*
 * Login screen that shows a single sign-in button instead of a form; the button opens
 * KSWebActivity on an OAuth validation URL built from resources. When that activity returns
 * RESULT_OK, the user id is stored and the returned credentials go to the view model's E. While
 * the fragment is resumed it reacts to the view model's event stream: on a successful login it
 * calls the callback and sets result 2342 with the provisional item, which KSKioskActivity opens.
 * The provisional item and alternative input are read in onCreateView, before any login can
 * happen.
 */
package com.obreren.kls

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.annotation.Keep
import com.visiolink.reader.Application
import com.visiolink.reader.base.model.ProvisionalKt.ProvisionalItem
import com.visiolink.reader.base.preferences.UserPreferences
import com.visiolink.reader.login.StandardLoginFragment
import com.visiolink.reader.login.StandardLoginFragmentViewModel
import com.visiolink.reader.utilities.ActivityUtility
import no.klassekampen.areader.R
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers

@Keep
class KSLoginFragment : StandardLoginFragment() {
    private var mLoginButton: Button? = null

    private val userPreferences: UserPreferences = UserPreferences.n.a()

    /**
     * The template's first %s receives the customer prefix and the second the unique id; a missing
     * id is formatted as the text "null".
     */
    private fun getValidationUrl(): String {
        val sharedpref = Application.getAppContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
        val uniqueId = sharedpref.getString("preference_unique_id", null)
        return String.format(
                Application.getVR().s(R.string.aid_url_authenticate_oauth),
                Application.getVR().s(R.string.customer_prefix),
                uniqueId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both values are taken under the same keys that openProvisional and KSKioskActivity use,
        // and are set before the layout is inflated.
        viewModel.B(ActivityUtility.b(activity?.intent, savedInstanceState, "loginbuy.provisional_key") as ProvisionalItem?)
        setAlternativeInputFromIntent(ActivityUtility.b(activity?.intent, savedInstanceState, "loginbuy.alternative_input_key") as String?)

        return inflater.inflate(R.layout.fragment_ks_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mLoginButton = view.findViewById(R.id.sign_in_button)

        mLoginButton?.setOnClickListener {
            // KSWebActivity.start launches the web login for result with request code
            // DS_WEB_LOGIN, or shows a no-network toast and launches nothing.
            KSWebActivity.start(requireActivity(), getValidationUrl())
        }
    }

    override fun onResume() {
        super.onResume()

        // A new subscription is made on every resume; bindToLifecycle disposes it at the matching
        // pause, so only one is active at a time. Events are observed on the main thread because
        // each handler touches views or shows a toast.
        viewModel.eventStream.bindToLifecycle(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    when (event) {
                        // openProvisional only sets the activity result; it does not finish the
                        // activity.
                        StandardLoginFragmentViewModel.StandardLoginEvents.SuccessFullLogin -> run {
                            callback?.g(true)
                            openProvisional()
                        }
                        is StandardLoginFragmentViewModel.StandardLoginEvents.ToggleSpinnerState -> run {
                            setSpinnerState(event.a())
                        }
                        StandardLoginFragmentViewModel.StandardLoginEvents.DeleteSmartLockCredentials -> run {
                            callback?.deleteSmartLockCredentials()
                        }
                        is StandardLoginFragmentViewModel.StandardLoginEvents.DisplayValidLoginToast -> run {
                            Toast.makeText(activity, event.a(), Toast.LENGTH_LONG).show()
                        }
                        StandardLoginFragmentViewModel.StandardLoginEvents.RequestFocusInPasswordField -> run {
                            passwordInput?.requestFocus()
                        }
                        is StandardLoginFragmentViewModel.StandardLoginEvents.FailedLogin -> run {
                            onFailedLogin(event.a())
                        }
                    }
                }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // KSWebActivity.handleLogin puts the client token in all three extras, so the token is
        // both stored through y and passed twice to E.
        if (requestCode == KSWebActivity.DS_WEB_LOGIN) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val userName: String? = data.getStringExtra(KSWebActivity.DS_USERNAME_KEY)
                val password: String? = data.getStringExtra(KSWebActivity.DS_PASSWORD_KEY)
                val userId: String? = data.getStringExtra(KSWebActivity.DS_USERID_KEY)

                userPreferences.y(userId)

                viewModel.E(userName, password)
            }
        }
    }

    /**
     * Falls back to the error_logging_in text when the message is null, empty or exactly "No
     * access!"; for example "Bad password" is shown as is, and "No access!" shows the generic
     * text.
     */
    private fun showAuthError(message: String?) {
        val activity = this.activity
        if (activity != null) {

            val dialog = AlertDialog.Builder(activity)
                    .setTitle(R.string.error)
                    .setMessage(if (message != null && message.length > 0 && "No access!" != message) message else Application.getVR().s(R.string.error_logging_in))
                    .setPositiveButton(R.string.ok, null)
                    .create()


            // Gives the OK button focus once the dialog is shown, so a key press dismisses it.
            dialog.setOnShowListener { dialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus() }

            dialog.show()

        } else {
            // With no host activity there is nothing to attach a dialog to, so a toast on the
            // application context is used instead.
            Toast.makeText(Application.getAppContext(), R.string.error_logging_in, Toast.LENGTH_LONG).show()
        }
    }

    private fun openProvisional() {
        val intent = Intent()
        intent.putExtra("loginbuy.provisional_key", viewModel.x())
        // Page 1 is sent here, whereas KSKioskActivity uses 0 when the extra is absent.
        intent.putExtra("com.visiolink.reader.action.PAGE_TO_OPEN_ON_START", 1)
        requireActivity().setResult(2342, intent)
    }
}
