/*
 * Inflates the kiosk layout, wires the login control and asks subclasses to load the top photo.
 * The control logs out through the provider when a user is signed in; otherwise it starts
 * LoginActivity for a result, with today's provisional item. onResume relabels the control, and
 * open starts ReaderActivity with an item and a start page.
 */
package com.visiolink.reader.ui

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.visiolink.reader.Application
import com.visiolink.reader.base.model.ProvisionalKt.ProvisionalItem
import com.visiolink.reader.base.utils.User
import com.visiolink.reader.login.LoginActivity
import no.klassekampen.areader.R
import stubs.ReaderActivity
import java.time.LocalDate

abstract class KioskActivity : Activity() {
    private lateinit var loginControl: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kiosk)
        // Binds loginControl, which onResume and the click handler read, so an override of
        // initVariables must call super.
        initVariables()
        loadTopPhoto(null)
    }

    open fun initVariables() {
        loginControl = findViewById(R.id.kiosk_login)
        loginControl.setOnClickListener {
            if (User.a()) {
                (application as Application).authenticateManager.provider.onLogout(this)
                // Relabels at once and skips the login screen; the label rereads User.a(), so it
                // shows the login text only if onLogout has already cleared the state.
                return@setOnClickListener showLoginControl()
            }
            // LocalDate.toString gives the ISO yyyy-MM-dd form, so the item holds the customer
            // prefix and today's date.
            val today = ProvisionalItem(getString(R.string.customer_prefix), LocalDate.now().toString())
            // Request code 1; LoginActivity receives the item under the same key that open and the
            // reader use.
            startActivityForResult(Intent(this, LoginActivity::class.java).putExtra("loginbuy.provisional_key", today), 1)
        }
    }

    override fun onResume() {
        super.onResume()
        showLoginControl()
    }

    private fun showLoginControl() {
        // When User.label() is null, the button shows empty text.
        loginControl.text = if (User.a()) User.label() else getString(R.string.login)
    }

    abstract fun loadTopPhoto(photoUrl: String?)

    abstract fun setupHeaderItem(resource: Drawable)

    fun open(item: ProvisionalItem, sharedView: View?, fromArchive: Boolean, page: Int) {
        // The item goes in serialized; ReaderActivity reads the page with a default of 0 when this
        // extra is absent.
        startActivity(Intent(this, ReaderActivity::class.java).putExtra("loginbuy.provisional_key", item)
            .putExtra("com.visiolink.reader.action.PAGE_TO_OPEN_ON_START", page))
    }
}
