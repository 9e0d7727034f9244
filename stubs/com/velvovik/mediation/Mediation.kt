// Stand-in for the mediation host's privacy settings and native ad content.
package com.velvovik.mediation

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.sdk.nativead.NativeAdAssetViews

class MediationUserPrivacy(
    private val consentVendors: Set<Int>,
    val isAppliesCOPPA: Boolean,
    val isOptOutSaleUS: Boolean
) {
    fun hasConsent(vendorId: Int) = vendorId in consentVendors
}

abstract class MediationNativeAdContent : MediationAdBase() {
    var headline: String? = null
    var body: String? = null
    var advertiser: String? = null
    var callToAction: String? = null
    var starRating: Double? = null
    var iconUri: Uri? = null
    var mediaImageUri: Uri? = null
    var hasAdChoices = false
    var hasVideoContent = false
    var hasMediaContent = false

    open fun createMediaContentView(context: Context): View =
        ImageView(context).apply { setImageURI(mediaImageUri) }

    abstract fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssetViews,
        listener: MediationAdListener
    )

    abstract fun onClick(view: View?)

    abstract fun onViewImpression(view: View)

    fun overrideClickHandling(views: List<View>) {
        views.forEach { it.setOnClickListener(::onClick) }
    }

    /** The view's showing is its attachment to a window. */
    fun overrideImpressionHandling(view: View) {
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = onViewImpression(v)
            override fun onViewDetachedFromWindow(v: View) {}
        })
    }
}
