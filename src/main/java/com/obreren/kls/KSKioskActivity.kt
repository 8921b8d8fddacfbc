/*
 * Kiosk screen that replaces the header image with a drawable resolved by resource name and tinted
 * with the top_bg color. The header view is looked up in initVariables, so it stays null until
 * then. It also intercepts the result code 2342 that KSLoginFragment sets after a successful login
 * and opens the returned provisional item at the requested page.
 */
package com.obreren.kls

import android.content.Intent
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.visiolink.reader.base.model.ProvisionalKt.ProvisionalItem
import com.visiolink.reader.ui.KioskActivity
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import no.klassekampen.areader.R

@Keep
class KSKioskActivity : KioskActivity() {
    /**
     * Stays null until initVariables runs, so the header setters below use safe calls.
     */
    private var topPhotoView: ImageView? = null

    override fun initVariables() {
        super.initVariables()

        topPhotoView = findViewById(R.id.header_image)
    }

    /**
     * The photoUrl argument is ignored; getIdentifier resolves "color/top_bg" in this package and
     * returns 0 if no such resource exists.
     */
    override fun loadTopPhoto(photoUrl: String?) {
        val resId = resources.getIdentifier(getTopPhotoUri(), null, applicationContext.packageName)

        // Glide is bound to the application context, so the load is tied to the application
        // lifecycle rather than to this activity's.
        Glide.with(applicationContext).load(resId).into(object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                setupHeaderItem(resource)
            }
        })
    }

    override fun setupHeaderItem(resource: Drawable) {
        topPhotoView?.background = resource
        topPhotoView?.scaleType = ImageView.ScaleType.FIT_XY
        // The top_bg color is applied as a color filter on top of the background set just above.
        topPhotoView?.setColorFilter(ContextCompat.getColor(this, R.color.top_bg))
    }

    // Opens the provisional item handed back by the login screen
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 2342 is the result code that KSLoginFragment.openProvisional sets; any other result goes
        // to the base handler.
        if (resultCode == 2342 && data != null) {
            val item = data.getSerializableExtra("loginbuy.provisional_key") as ProvisionalItem?
            val pageToOpenOnStart = data.getIntExtra("com.visiolink.reader.action.PAGE_TO_OPEN_ON_START", 0)

            // Nothing opens when the extra is missing; the page defaults to 0, while the login
            // fragment sends 1.
            item?.let { open(it, null, false, pageToOpenOnStart) }

        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Returned in "type/name" form because getIdentifier is called with a null default type.
     */
    private fun getTopPhotoUri(): String {
        return "color/top_bg"
    }
}
