package com.visiolink.reader.ui

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import com.visiolink.reader.base.model.ProvisionalKt.ProvisionalItem
import com.visiolink.reader.login.LoginActivity
import no.klassekampen.areader.R
import stubs.ReaderActivity
import java.time.LocalDate

abstract class KioskActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kiosk)
        initVariables()
        loadTopPhoto(null)
    }

    open fun initVariables() {
        findViewById<View>(R.id.kiosk_login).setOnClickListener {
            val today = ProvisionalItem(getString(R.string.customer_prefix), LocalDate.now().toString())
            startActivityForResult(Intent(this, LoginActivity::class.java).putExtra("loginbuy.provisional_key", today), 1)
        }
    }

    abstract fun loadTopPhoto(photoUrl: String?)

    abstract fun setupHeaderItem(resource: Drawable)

    /** Opens the reader on item at page. */
    fun open(item: ProvisionalItem, sharedView: View?, fromArchive: Boolean, page: Int) {
        startActivity(Intent(this, ReaderActivity::class.java).putExtra("loginbuy.provisional_key", item)
            .putExtra("com.visiolink.reader.action.PAGE_TO_OPEN_ON_START", page))
    }
}
