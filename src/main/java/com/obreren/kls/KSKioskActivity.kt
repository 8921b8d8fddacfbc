package com.obreren.kls

import android.content.Intent
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.core.content.a_2
import com.bumptech.glide.c_2
import com.visiolink.reader.base.model.ProvisionalKt.ProvisionalItem
import com.visiolink.reader.ui.KioskActivity
import d2.h_2
import e2.d_2
import no.klassekampen.areader.R

@Keep
class KSKioskActivity : KioskActivity() {
    private var topPhotoView: ImageView? = null

    override fun initVariables() {
        super.initVariables()

        topPhotoView = findViewById(R.id.header_image)
    }

    /**
     * photoUrl is ignored. The header always uses the resource named by getTopPhotoUri, looked up
     * by name in this app's package. getIdentifier yields 0 when no such resource exists.
     */
    override fun loadTopPhoto(photoUrl: String?) {
        val resId: Int
        var uri = getTopPhotoUri()
        resId = resources.getIdentifier(uri, null, applicationContext.packageName)

        c_2.u(applicationContext).r(resId).s0(object : h_2<Drawable>() {
            override fun a(resource: Drawable, transition: d_2<in Drawable>?) {
                setupHeaderItem(resource)
            }
        })
    }

    /**
     * The drawable goes into the view's background. The color filter tints only the image content,
     * not the background.
     */
    override fun setupHeaderItem(resource: Drawable) {
        topPhotoView?.background = resource
        topPhotoView?.scaleType = ImageView.ScaleType.FIT_XY
        topPhotoView?.setColorFilter(a_2.getColor(this, R.color.top_bg))
    }

    // Opens the provisional item handed back by the login screen
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 2342 is the result code KSLoginFragment.openProvisional sets; any other result goes to
        // the base class. The page defaults to 0 when the extra is absent.
        if (resultCode == 2342 && data != null) {
            val item = data.getSerializableExtra("loginbuy.provisional_key") as ProvisionalItem?
            val pageToOpenOnStart = data.getIntExtra("com.visiolink.reader.action.PAGE_TO_OPEN_ON_START", 0)

            item?.let { open(it, null, false, pageToOpenOnStart) }

        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun getTopPhotoUri(): String {
        var uri = "color/top_bg"
        return uri
    }
}
