/*
 * Turns a loaded Moloco NativeAd and its assets into mediation native content. The constructor
 * copies the text and image fields, registers this object as the ad's interaction listener and
 * sets the media flags from the assets. Once the ad is rendered, clicks and impressions on the
 * mediation views are forwarded to the Moloco ad. Moloco's handled callbacks then report the
 * impression and click to the listener.
 */
package com.velvovik.adapters.moloco

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.sdk.nativead.NativeAdAssetViews
import com.moloco.sdk.publisher.NativeAd

class MolocoNativeAdContent(
    private val nativeAd: NativeAd,
    assets: NativeAd.Assets
) : MediationNativeAdContent(), NativeAd.InteractionListener {

    private var mediaView: View? = assets.mediaView

    init {
        nativeAd.setInteractionListener(this)
        headline = assets.title
        body = assets.description
        advertiser = assets.sponsorText
        callToAction = assets.callToActionText
        starRating = assets.rating?.toDouble()
        iconUri = assets.iconUri
        mediaImageUri = assets.mainImageUri
        hasAdChoices = false
        // A media view counts as video, and media content exists if there is either a view or a
        // main image URI. For example, an image-only ad gives hasVideoContent false and
        // hasMediaContent true.
        hasVideoContent = mediaView != null
        hasMediaContent = mediaView != null || mediaImageUri != null
    }

    override fun createMediaContentView(context: Context): View {
        // Falls back to the base view when Moloco supplied no media view or when destroy has
        // cleared it.
        return mediaView ?: super.createMediaContentView(context)
    }

    override fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssetViews,
        listener: MediationAdListener
    ) {
        // Clicks on the clickable asset views and impressions on the rendered view are handled
        // here, then passed to the Moloco ad through onClick and onViewImpression.
        overrideClickHandling(assets.clickableViews)
        overrideImpressionHandling(view)
    }

    override fun onClick(view: View?) {
        nativeAd.handleGeneralAdClick()
    }

    override fun onViewImpression(view: View) {
        nativeAd.handleImpression()
    }

    override fun destroy() {
        super.destroy()
        mediaView = null
        nativeAd.destroy()
    }

    override fun onImpressionHandled() {
        listener?.onAdImpression(this)
    }

    override fun onGeneralClickHandled() {
        listener?.onAdClicked(this)
    }
}
