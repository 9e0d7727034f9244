/*
 * Serves both interstitial and rewarded loads. The adapter passes it to Moloco as the creation
 * callback, and it loads the created FullscreenAd with the bid response and reports the outcome to
 * the request once. showScreen plays the ad only when the ad exists and is loaded. The show
 * callbacks forward impression, click, failure, reward and dismissal to the base class listener.
 */
package com.velvovik.adapters.moloco

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdError
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.FullscreenAd
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener

class MolocoScreenAd(
    request: MediationScreenAdRequest,
    private val bidResponse: String
): MediationAdBase(), MediationScreenAd, MediationAdLoader,
    RewardedInterstitialAdShowListener, AdLoad.Listener,
    (FullscreenAd?, MolocoAdError.AdCreateError?) -> Unit {

    private var request: MediationScreenAdRequest? = request
    private var fullscreenAd: FullscreenAd? = null

    /**
     * A creation error fails and clears the request. Otherwise the ad is kept for showScreen and
     * destroy.
     */
    fun onFullscreenAdCreated(ad: FullscreenAd?, error: MolocoAdError.AdCreateError?) {
        if (ad == null) {
            request?.onFailure(toAdError(error))
            request = null
            return
        }

        this.fullscreenAd = ad
        ad.load(bidResponse, this)
    }

    override fun showScreen(listener: MediationAdListener) {
        val fullscreenAd = this.fullscreenAd

        // An ad that was never created, was destroyed or is not loaded fails with NOT_READY. The
        // failure goes to the listener passed here, not the stored one.
        if (fullscreenAd != null && fullscreenAd.isLoaded()) {
            fullscreenAd.show(this)
        } else {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
        }
    }

    override fun destroy() {
        super.destroy()
        // The request is cleared so that late load callbacks are dropped, and then the Moloco ad
        // is released.
        request = null
        fullscreenAd?.destroy()
        fullscreenAd = null
    }

    /**
     * Success clears the request, so a repeated callback cannot report twice.
     */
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
     * Video start and completion are ignored; only onUserRewarded grants the reward.
     */
    override fun onRewardedVideoStarted(ad: MolocoAd) {
    }

    override fun onRewardedVideoCompleted(ad: MolocoAd) {
    }

    override fun onUserRewarded(ad: MolocoAd) {
        listener?.onUserEarnedReward(this)
    }

    override fun onAdHidden(ad: MolocoAd) {
        // Dismissal is reported when Moloco hides the ad.
        listener?.onAdDismissed(this)
    }

    /**
     * Matching the function type lets this object be handed to createInterstitial or
     * createRewardedInterstitial as the creation callback.
     */
    override fun invoke(ad: FullscreenAd?, error: MolocoAdError.AdCreateError?) {
        onFullscreenAdCreated(ad, error)
    }

}
