/*
 * Owns the login view model and keeps the host as its callback. It saves the provisional item and
 * alternative input into instance state, and it offers helpers for the busy look and failure
 * toasts.
 */
package com.visiolink.reader.login

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import no.klassekampen.areader.R

open class StandardLoginFragment : Fragment() {
    interface Callback {
        fun g(loggedIn: Boolean)

        fun deleteSmartLockCredentials()
    }

    val viewModel = StandardLoginFragmentViewModel()
    var callback: Callback? = null
    var passwordInput: View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that doesn't implement Callback leaves callback null instead of throwing.
        callback = context as? Callback
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("loginbuy.provisional_key", viewModel.x())
        outState.putString("loginbuy.alternative_input_key", viewModel.alternativeInput)
    }

    fun setAlternativeInputFromIntent(alternativeInput: String?) {
        viewModel.alternativeInput = alternativeInput
    }

    fun setSpinnerState(busy: Boolean) {
        // Dims the whole view to half opacity while busy; before the view exists, view is null and
        // nothing happens.
        view?.alpha = if (busy) 0.5f else 1f
    }

    fun onFailedLogin(message: String?) {
        // A null or empty message, such as the "" from an IOException without text, falls back to
        // the generic error string.
        Toast.makeText(activity, if (message.isNullOrEmpty()) getString(R.string.error_logging_in) else message, Toast.LENGTH_LONG).show()
    }
}
