// Stand-in for the Moloco SDK's entry point, an ad service that can't be had here: it initializes,
// makes bid tokens and creates ads, all at once and on this device, from what it is given.
package com.moloco.sdk.publisher

import android.content.Context
import com.moloco.sdk.publisher.init.MolocoInitParams

class MediationInfo(val name: String)

enum class Initialization { SUCCESS, FAILURE }

class MolocoInitStatus(val initialization: Initialization, val description: String)

interface MolocoInitializationListener {
    fun onMolocoInitializationStatus(status: MolocoInitStatus)
}

interface MolocoBidTokenListener {
    fun onBidTokenResult(bidToken: String, errorType: MolocoAdError.ErrorType?)
}

class MolocoAdError(val errorType: ErrorType, val description: String = errorType.description) {
    enum class ErrorType(val description: String) {
        SDK_INIT_ERROR("SDK is not initialized"),
        AD_LOAD_FAILED_SDK_NOT_INIT("Ad load failed: SDK is not initialized"),
        SDK_INVALID_CONFIGURATION("Invalid SDK configuration"),
        AD_LOAD_TIMEOUT_ERROR("Ad load timed out"),
        AD_LOAD_FAILED("Ad load failed"),
        AD_SHOW_ERROR_NOT_LOADED("Ad is not loaded"),
        AD_SHOW_ERROR_ALREADY_DISPLAYING("Ad is already displaying")
    }

    enum class AdCreateError(val description: String) {
        SDK_INIT_FAILED("SDK init failed"),
        SDK_INIT_WAS_NOT_COMPLETED("SDK init was not completed"),
        UNABLE_TO_CREATE_AD("Unable to create ad")
    }
}

object Moloco {
    /** The params of the last successful initialization; null until then. */
    var initParams: MolocoInitParams? = null

    /** A key that is blank or holds whitespace fails. */
    fun initialize(initParams: MolocoInitParams, listener: MolocoInitializationListener?) {
        val status = if (initParams.appKey.isBlank() || initParams.appKey.any(Char::isWhitespace)) {
            MolocoInitStatus(Initialization.FAILURE, "Invalid app key '${initParams.appKey}'")
        } else {
            this.initParams = initParams
            MolocoInitStatus(Initialization.SUCCESS, "Initialized")
        }
        listener?.onMolocoInitializationStatus(status)
    }

    fun getBidToken(mediationInfo: MediationInfo, context: Context, listener: MolocoBidTokenListener) {
        val params = initParams
        if (params == null) {
            listener.onBidTokenResult("", MolocoAdError.ErrorType.SDK_INIT_ERROR)
        } else {
            listener.onBidTokenResult("${params.appKey}:${mediationInfo.name}", null)
        }
    }

    fun createMolocoBanner(
        mediationInfo: MediationInfo,
        adUnitId: String,
        bannerSize: BannerAdSize,
        watermarkData: String?,
        callback: (Banner?, MolocoAdError.AdCreateError?) -> Unit
    ) = create(adUnitId, callback) { Banner(it, bannerSize) }

    fun createInterstitial(
        mediationInfo: MediationInfo,
        adUnitId: String,
        watermarkData: String?,
        callback: (FullscreenAd?, MolocoAdError.AdCreateError?) -> Unit
    ) = create(adUnitId, callback) { FullscreenAd(rewarded = false) }

    fun createRewardedInterstitial(
        mediationInfo: MediationInfo,
        adUnitId: String,
        watermarkData: String?,
        callback: (FullscreenAd?, MolocoAdError.AdCreateError?) -> Unit
    ) = create(adUnitId, callback) { FullscreenAd(rewarded = true) }

    fun createNativeAd(
        mediationInfo: MediationInfo,
        adUnitId: String,
        watermarkData: String?,
        callback: (NativeAd?, MolocoAdError.AdCreateError?) -> Unit
    ) = create(adUnitId, callback) { NativeAd(it) }

    private fun <T> create(
        adUnitId: String,
        callback: (T?, MolocoAdError.AdCreateError?) -> Unit,
        newAd: (Context) -> T
    ) {
        val params = initParams
        when {
            params == null -> callback.invoke(null, MolocoAdError.AdCreateError.SDK_INIT_WAS_NOT_COMPLETED)
            adUnitId.isBlank() -> callback.invoke(null, MolocoAdError.AdCreateError.UNABLE_TO_CREATE_AD)
            else -> callback.invoke(newAd(params.appContext), null)
        }
    }
}
