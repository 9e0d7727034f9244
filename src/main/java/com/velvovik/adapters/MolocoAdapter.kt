/*
 * Connects the mediation layer to the Moloco SDK. initAds applies privacy and starts the SDK, and
 * collectSignals requests a bid token. Each loadAd overload creates a Moloco ad and passes the
 * returned loader in as its creation callback. The mediationInfo field is shared state: initAds
 * may replace it, and token requests and ad creation read it. Every ad load needs a bid response
 * from the request, or the request fails with code 10.
 */
package com.velvovik.adapters

import com.velvovik.adapters.moloco.BidTokenListener
import com.velvovik.adapters.moloco.InitStatusListener
import com.velvovik.adapters.moloco.MolocoBannerAd
import com.velvovik.adapters.moloco.MolocoNativeAdLoader
import com.velvovik.adapters.moloco.MolocoScreenAd
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.AdError
import com.moloco.sdk.BuildConfig
import com.moloco.sdk.publisher.BannerAdSize
import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.init.MolocoInitParams
import com.moloco.sdk.publisher.privacy.MolocoPrivacy

class MolocoAdapter : MediationAdapterBase() {

    /**
     * Starts as the "CAS" name and is passed to initialization, token collection and every ad
     * creation call, so it must be replaced before those calls for a custom name to apply.
     */
    private var mediationInfo: MediationInfo = MediationInfo("CAS")

    /**
     * Taken from the SDK_VERSION_NAME constant of the Moloco BuildConfig class, unlike the fixed
     * minimum and adapter versions below.
     */
    override val sdkVersion: String
        get() = getConstValue<String>(BuildConfig::class.java, "SDK_VERSION_NAME")
    override val minSDKVersion: String
        get() = "4.12.0"
    override val adapterVersion: String
        get() = "4.12.0.0"
    override val activityClass: Class<*>?
        get() = Moloco::class.java
    override val supportBidding: Int
        get() = 14383

    override fun initAds(request: MediationInitAdRequest) {
        // When requireAppID yields null, nothing below runs: the mediation name and privacy stay
        // as they were and the SDK is not initialized.
        val appID = request.requireAppID() ?: return

        request.getStrParameter("cas_mediation")?.let {
            mediationInfo = MediationInfo(it)
        }

        // Privacy is applied before Moloco.initialize, so the SDK starts with the current consent,
        // COPPA and US opt-out settings.
        onUserPrivacyChanged(request.getPrivacy())

        Moloco.initialize(
            MolocoInitParams(
                request.getContext(),
                appID,
                mediationInfo
            ),
            InitStatusListener(request)
        )
    }

    override fun collectSignals(request: MediationAdSignalRequest) {
        // The token goes to BidTokenListener, which is built around the request, rather than being
        // returned here.
        Moloco.getBidToken(mediationInfo, request.getContext(), BidTokenListener(request))
    }

    /**
     * adSizeId 3 goes to the base implementation first. An inline size maps to InlineAdaptive and
     * an adaptive size to AnchoredAdaptive, both using the requested width. Otherwise ids 0, 1 and
     * 2 map to Standard, Tablet and MREC, and any other id also falls back to the base class. For
     * example, a non-inline adaptive size 360 wide becomes AnchoredAdaptive(360). The size is
     * resolved before the bid check.
     */
    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        val adSize = request.adSize
        if (request.adSizeId == 3) {
            return super.loadAd(request)
        }
        val size: BannerAdSize
        if (adSize.isInline) {
            size = BannerAdSize.InlineAdaptive(adSize.width)
        } else if (adSize.isAdaptive) {
            size = BannerAdSize.AnchoredAdaptive(adSize.width)
        } else {
            size = when (request.adSizeId) {
                0 -> BannerAdSize.Standard
                1 -> BannerAdSize.Tablet
                2 -> BannerAdSize.MREC
                else -> return super.loadAd(request)
            }
        }

        val bidResponse = requireBidResponse(request) ?: return null
        val bannerAd = MolocoBannerAd(request, bidResponse)

        // bannerAd is also the creation callback, so loading continues in onBannerCreated and the
        // outcome reaches the request from there.
        Moloco.createMolocoBanner(mediationInfo, request.unitId, size, null, bannerAd)
        return bannerAd
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader?  {
        val bidResponse = requireBidResponse(request) ?: return null

        val screenAd = MolocoScreenAd(request, bidResponse)
        Moloco.createInterstitial(mediationInfo, request.unitId, null, screenAd)
        return screenAd
    }

    /**
     * Interstitial and rewarded loads share MolocoScreenAd, and only the Moloco factory call
     * differs.
     */
    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? {
        val bidResponse = requireBidResponse(request) ?: return null

        val screenAd = MolocoScreenAd(request, bidResponse)

        Moloco.createRewardedInterstitial(mediationInfo, request.unitId, null, screenAd)
        return screenAd
    }

    override fun loadAd(request: MediationNativeAdRequest): MediationAdLoader? {
        val bidResponse = requireBidResponse(request) ?: return null

        val nativeLoader = MolocoNativeAdLoader(request, bidResponse)
        // The returned loader is not the ad content; MolocoNativeAdLoader builds the content only
        // after load succeeds.
        Moloco.createNativeAd(mediationInfo, request.unitId, null, nativeLoader)
        return nativeLoader
    }

    override fun onUserPrivacyChanged(privacy: MediationUserPrivacy) {
        // Consent comes from hasConsent(76) and is sent with the COPPA and US sale opt-out flags
        // as one PrivacySettings value. initAds also runs this before the SDK starts.
        val consent = privacy.hasConsent(76)
        MolocoPrivacy.setPrivacy(MolocoPrivacy.PrivacySettings(
            consent,
            privacy.isAppliesCOPPA,
            privacy.isOptOutSaleUS
        ))
    }

    /**
     * A request without a bid response is failed here with code 10 and null is returned, so
     * callers return null without creating any Moloco ad.
     */
    private fun requireBidResponse(request: MediationAdUnitRequest): String? {
        request.bidResponse?.let {
            return it
        }

        request.onFailure(AdError(10, "Moloco supports bidding load only"))
        return null
    }
}
