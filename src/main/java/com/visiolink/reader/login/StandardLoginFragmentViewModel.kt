/*
 * E runs one login attempt and reports every step as an event on eventStream. An empty password
 * only requests focus. Otherwise it signals busy, runs the provider's blocking check on an io
 * thread, signals idle, and then emits either success, after marking the user logged in, or
 * failure followed by a SmartLock deletion request. Events after the first busy signal are emitted
 * on the io thread, so subscribers must switch threads before touching views.
 */
package com.visiolink.reader.login

import com.visiolink.reader.Application
import com.visiolink.reader.base.model.ProvisionalKt.ProvisionalItem
import com.visiolink.reader.base.utils.User
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import no.klassekampen.areader.R
import java.io.IOException

class StandardLoginFragmentViewModel {
    /**
     * Set through B and read through x; the fragment saves it in instance state under
     * loginbuy.provisional_key.
     */
    private var provisional: ProvisionalItem? = null
    var alternativeInput: String? = null
    /**
     * A PublishSubject replays nothing: a subscriber gets only the events emitted after it
     * subscribes.
     */
    val eventStream = PublishSubject.create<StandardLoginEvents>()

    fun B(item: ProvisionalItem?) {
        provisional = item
    }

    fun x() = provisional

    fun E(userName: String?, password: String?) {
        // No request is sent; for example E("T1", "") leaves the sign-in service untouched.
        if (password.isNullOrEmpty()) {
            return eventStream.onNext(StandardLoginEvents.RequestFocusInPasswordField)
        }
        // Emitted on the calling thread before the background work is scheduled.
        eventStream.onNext(StandardLoginEvents.ToggleSpinnerState(true))
        Schedulers.io().scheduleDirect {
            val provider = (Application.getAppContext() as Application).authenticateManager.provider
            // null means accepted; any String, even "", is a refusal.
            val refusal = try {
                provider.check(userName ?: "", password, alternativeInput)
            } catch (e: IOException) {
                // A network failure counts as a refusal; a message-less exception gives "", which
                // onFailedLogin replaces with its generic text.
                e.message ?: ""
            }
            eventStream.onNext(StandardLoginEvents.ToggleSpinnerState(false))
            if (refusal == null) {
                // Stored before the success events, so their subscribers already see User.a() as
                // true.
                User.x(User.LOGGED_IN)
                eventStream.onNext(StandardLoginEvents.DisplayValidLoginToast(R.string.login_valid))
                eventStream.onNext(StandardLoginEvents.SuccessFullLogin)
            } else {
                eventStream.onNext(StandardLoginEvents.FailedLogin(refusal))
                // Every refusal, including a network error, asks for stored SmartLock credentials
                // to be deleted, after the failure message.
                eventStream.onNext(StandardLoginEvents.DeleteSmartLockCredentials)
            }
        }
    }

    /**
     * Data-carrying events expose their value through a(); the object events are singletons, so
     * subscribers can match them by type or identity.
     */
    sealed class StandardLoginEvents {
        object SuccessFullLogin : StandardLoginEvents()
        object DeleteSmartLockCredentials : StandardLoginEvents()
        object RequestFocusInPasswordField : StandardLoginEvents()

        class ToggleSpinnerState(private val busy: Boolean) : StandardLoginEvents() {
            fun a() = busy
        }

        class DisplayValidLoginToast(private val message: Int) : StandardLoginEvents() {
            fun a() = message
        }

        class FailedLogin(private val message: String?) : StandardLoginEvents() {
            fun a() = message
        }
    }
}
