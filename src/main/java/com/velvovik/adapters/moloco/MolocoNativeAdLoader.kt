/*
 * Drives a native load. Moloco calls it back with the created NativeAd, which it stores and loads
 * with the bid response. On success it builds MolocoNativeAdContent from the ad's assets and hands
 * that content, not itself, to the request. The request field is cleared on the first outcome, so
 * only one success or failure is reported.
 */
package com.velvovik.adapters.moloco

import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.cleversolutions.ads.AdError
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.NativeAd

class MolocoNativeAdLoader(
    request: MediationNativeAdRequest,
    private val bidResponse: String
): MediationAdLoader, AdLoad.Listener, (NativeAd?, MolocoAdError.AdCreateError?) -> Unit {

    private var request: MediationNativeAdRequest? = request
    private var nativeAd: NativeAd? = null

    /**
     * On a creation error the request is failed and cleared. Otherwise the ad is kept so that
     * onAdLoadSuccess can read its assets.
     */
    fun onNativeAdCreated(ad: NativeAd?, error: MolocoAdError.AdCreateError?) {
        if (ad == null) {
            request?.onFailure(toAdError(error))
            request = null
            return
        }

        nativeAd = ad
        ad.load(bidResponse, this)
    }

    override fun onAdLoadSuccess(ad: MolocoAd) {
        // Returns if the request was already answered, and clears it before any outcome so that a
        // repeated success callback does nothing.
        val request = this.request ?: return
        this.request = null

        val molocoNativeAd = this.nativeAd
        if (molocoNativeAd == null) {
            request.onFailure(AdError(0, "Moloco native ad is null"))
            return
        }
        val assets = molocoNativeAd.assets
        if (assets == null) {
            // Loaded ads with no assets are released and fail with code 10 instead of producing
            // empty content.
            molocoNativeAd.destroy()
            request.onFailure(AdError(10, "Moloco native assets are null"))
            return
        }

        val nativeContent = MolocoNativeAdContent(molocoNativeAd, assets)
        // The creative id is set on the content, because the content is what the request receives.
        nativeContent.setCreativeId(ad.creativeId)

        request.onSuccess(nativeContent)
    }

    override fun onAdLoadFailed(error: MolocoAdError) {
        // Only a pending load still owns the native ad, so only then is it released.
        if (request != null) nativeAd?.destroy()
        request?.onFailure(error.toAdError())
        request = null
    }

    override fun invoke(ad: NativeAd?, error: MolocoAdError.AdCreateError?) {
        onNativeAdCreated(ad, error)
    }
}
