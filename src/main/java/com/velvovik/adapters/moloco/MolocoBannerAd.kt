/*
 * Wraps a Moloco Banner as a mediation banner ad. The adapter hands this object to Moloco as the
 * creation callback. onBannerCreated sets the layout and loads the banner with the bid response,
 * and the load callbacks then settle the request. The request field is cleared on the first
 * success or failure, so the request is answered at most once. createView returns the loaded
 * banner itself.
 */
package com.velvovik.adapters.moloco

import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError

class MolocoBannerAd(
    request: MediationBannerAdRequest,
    private val bidResponse: String
): MediationAdBase(), MediationBannerAd, MediationAdLoader, AdLoad.Listener,
    BannerAdShowListener, (Banner?, MolocoAdError.AdCreateError?) -> Unit {

    private var request: MediationBannerAdRequest? = request
    private var banner: Banner? = null

    /**
     * A creation failure clears the request before reporting it. A call made after the request was
     * settled or destroyed does nothing.
     */
    fun onBannerCreated(banner: Banner?, error: MolocoAdError.AdCreateError?) {
        val request = this.request ?: return
        if (banner == null) {
            this.request = null
            request.onFailure(toAdError(error))
            return
        }

        this.banner = banner
        // Layout params must be set before load.
        banner.layoutParams = request.createAdaptiveAdLayout()
        banner.load(bidResponse, this)
    }

    override fun createView(
        request: MediationBannerAdRequest,
        listener: MediationAdListener
    ): View {
        // Precondition: onBannerCreated must already have stored the banner, or the !! throws.
        val banner = this.banner!!
        // The show listener is attached only when the view is handed out, so impressions, clicks
        // and show failures reach listener from then on.
        banner.setAdShowListener(this)
        return banner
    }

    override fun destroy() {
        super.destroy()
        // Clearing the request first makes any later load callback a no-op before the banner is
        // released.
        this.request = null
        banner?.destroy()
        banner = null
    }

    override fun onAdLoadSuccess(ad: MolocoAd) {
        setCreativeId(ad.creativeId)
        request?.onSuccess(this)
        request = null
    }

    override fun onAdLoadFailed(error: MolocoAdError) {
        request?.onFailure(error.toAdError())
        request = null
    }

    override fun onAdShowSuccess(ad: MolocoAd) {
        listener?.onAdImpression(this)
    }

    override fun onAdShowFailed(error: MolocoAdError) {
        listener?.onAdFailedToShow(this, error.toAdError())
    }

    override fun onAdClicked(ad: MolocoAd) {
        listener?.onAdClicked(this)
    }

    /**
     * Hidden events are ignored for banners.
     */
    override fun onAdHidden(ad: MolocoAd) {
    }

    /**
     * Matching the function type lets this object be passed straight to createMolocoBanner as its
     * creation callback.
     */
    override fun invoke(
        banner: Banner?,
        error: MolocoAdError.AdCreateError?
    ) = onBannerCreated(banner, error)
}
