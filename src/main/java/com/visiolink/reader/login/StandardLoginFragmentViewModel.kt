package com.visiolink.reader.login

import com.visiolink.reader.base.model.ProvisionalKt.ProvisionalItem
import io.reactivex.subjects.PublishSubject

class StandardLoginFragmentViewModel {
    private var provisional: ProvisionalItem? = null
    var alternativeInput: String? = null
    val eventStream = PublishSubject.create<StandardLoginEvents>()

    fun B(item: ProvisionalItem?) {
        provisional = item
    }

    fun x() = provisional

    fun E(userName: String?, password: String?) {
    }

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
