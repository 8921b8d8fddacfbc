package com.visiolink.reader.ui

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import com.visiolink.reader.base.model.ProvisionalKt.ProvisionalItem
import no.klassekampen.areader.R

abstract class KioskActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kiosk)
        initVariables()
        loadTopPhoto(null)
    }

    open fun initVariables() {
    }

    abstract fun loadTopPhoto(photoUrl: String?)

    abstract fun setupHeaderItem(resource: Drawable)

    fun open(item: ProvisionalItem, sharedView: View?, fromArchive: Boolean, page: Int) {
    }
}
