// Stand-in for the Moloco SDK's ads: the bid response is the ad's markup, a JSON object, and
// showing plays through at once on this device.
package com.moloco.sdk.publisher

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import org.json.JSONException
import org.json.JSONObject

class MolocoAd(val creativeId: String?)

interface AdLoad {
    fun load(bidResponse: String, listener: Listener?)

    interface Listener {
        fun onAdLoadSuccess(ad: MolocoAd)
        fun onAdLoadFailed(error: MolocoAdError)
    }
}

/** Reads the markup, or fails the load and gives null. */
internal fun parseMarkup(bidResponse: String, listener: AdLoad.Listener?): JSONObject? = try {
    JSONObject(bidResponse)
} catch (e: JSONException) {
    listener?.onAdLoadFailed(
        MolocoAdError(MolocoAdError.ErrorType.AD_LOAD_FAILED, "Bid response is no JSON object: ${e.message}")
    )
    null
}

interface AdShowListener {
    fun onAdShowSuccess(ad: MolocoAd)
    fun onAdShowFailed(error: MolocoAdError)
    fun onAdClicked(ad: MolocoAd)
    fun onAdHidden(ad: MolocoAd)
}

interface BannerAdShowListener : AdShowListener

interface RewardedInterstitialAdShowListener : AdShowListener {
    fun onRewardedVideoStarted(ad: MolocoAd)
    fun onRewardedVideoCompleted(ad: MolocoAd)
    fun onUserRewarded(ad: MolocoAd)
}

sealed class BannerAdSize {
    object Standard : BannerAdSize()
    object Tablet : BannerAdSize()
    object MREC : BannerAdSize()
    data class InlineAdaptive(val width: Int) : BannerAdSize()
    data class AnchoredAdaptive(val width: Int) : BannerAdSize()
}

/** Shown when attached to a window (failing when not loaded), and clicked as a view. */
class Banner(context: Context, val size: BannerAdSize) : FrameLayout(context), AdLoad {
    private var ad: MolocoAd? = null
    private var showListener: BannerAdShowListener? = null

    init {
        setOnClickListener { ad?.let { showListener?.onAdClicked(it) } }
    }

    override fun load(bidResponse: String, listener: AdLoad.Listener?) {
        val markup = parseMarkup(bidResponse, listener) ?: return
        val ad = MolocoAd(markup.optString("crid"))
        this.ad = ad
        listener?.onAdLoadSuccess(ad)
    }

    fun setAdShowListener(listener: BannerAdShowListener?) {
        showListener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val ad = this.ad
        if (ad != null) {
            showListener?.onAdShowSuccess(ad)
        } else {
            showListener?.onAdShowFailed(MolocoAdError(MolocoAdError.ErrorType.AD_SHOW_ERROR_NOT_LOADED))
        }
    }

    fun destroy() {
        ad = null
        showListener = null
    }
}

class FullscreenAd(private val rewarded: Boolean) : AdLoad {
    private var ad: MolocoAd? = null

    override fun load(bidResponse: String, listener: AdLoad.Listener?) {
        val markup = parseMarkup(bidResponse, listener) ?: return
        val ad = MolocoAd(markup.optString("crid"))
        this.ad = ad
        listener?.onAdLoadSuccess(ad)
    }

    /** True from a successful load until the ad is shown or destroyed. */
    fun isLoaded() = ad != null

    fun show(listener: AdShowListener) {
        val ad = this.ad ?: return
        this.ad = null
        listener.onAdShowSuccess(ad)
        if (rewarded && listener is RewardedInterstitialAdShowListener) {
            listener.onRewardedVideoStarted(ad)
            listener.onRewardedVideoCompleted(ad)
            listener.onUserRewarded(ad)
        }
        listener.onAdHidden(ad)
    }

    fun destroy() {
        ad = null
    }
}

/** Its markup holds the native assets when it has a title. */
class NativeAd(private val context: Context) : AdLoad {
    var assets: Assets? = null
        private set
    private var interactionListener: InteractionListener? = null

    override fun load(bidResponse: String, listener: AdLoad.Listener?) {
        val markup = parseMarkup(bidResponse, listener) ?: return
        if (markup.has("title")) {
            assets = Assets(
                markup.getString("title"),
                markup.optString("description", null),
                markup.optString("sponsorText", null),
                markup.optString("callToActionText", null),
                if (markup.has("rating")) markup.getDouble("rating").toFloat() else null,
                markup.optString("iconUri", null)?.let(Uri::parse),
                markup.optString("mainImageUri", null)?.let(Uri::parse),
                if (markup.optBoolean("video")) View(context) else null
            )
        }
        listener?.onAdLoadSuccess(MolocoAd(markup.optString("crid")))
    }

    fun setInteractionListener(listener: InteractionListener?) {
        interactionListener = listener
    }

    fun handleImpression() {
        interactionListener?.onImpressionHandled()
    }

    fun handleGeneralAdClick() {
        interactionListener?.onGeneralClickHandled()
    }

    fun destroy() {
        assets = null
        interactionListener = null
    }

    class Assets(
        val title: String?,
        val description: String?,
        val sponsorText: String?,
        val callToActionText: String?,
        val rating: Float?,
        val iconUri: Uri?,
        val mainImageUri: Uri?,
        val mediaView: View?
    )

    interface InteractionListener {
        fun onImpressionHandled()
        fun onGeneralClickHandled()
    }
}
