/*
 * Checks MolocoAdapter against the Moloco SDK classes under Robolectric: each test builds host
 * requests, calls the adapter and asserts on request.answers and on the strings HostListener adds
 * to events, such as "impression b1". Moloco and MolocoPrivacy are objects whose state outlives a
 * test, so setUp clears Moloco.initParams; privacy settings are not cleared, and the privacy
 * assertions only read what the same test just pushed. Most tests call init() first because
 * Moloco's create methods fail while initParams is null; the bid-response test does not, and still
 * expects the missing-bid error.
 */
package com.velvovik.adapters

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.BannerAdSize
import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.MolocoAdError.AdCreateError
import com.moloco.sdk.publisher.MolocoAdError.ErrorType
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
import com.moloco.sdk.publisher.privacy.MolocoPrivacy.PrivacySettings
import com.velvovik.adapters.moloco.BidTokenListener
import com.velvovik.adapters.moloco.MolocoBannerAd
import com.velvovik.adapters.moloco.MolocoScreenAd
import com.velvovik.adapters.moloco.toAdError
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.sdk.nativead.NativeAdAssetViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MolocoAdapterTest {
    /**
     * JUnit 4 makes a new test instance per test method, so adapter and events start fresh for
     * each test.
     */
    private val adapter = MolocoAdapter()
    private val events = mutableListOf<String>()
    private val hostListener = HostListener(events::add)
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // Without this, an earlier test's successful init would leak into tests that expect Moloco
        // to be uninitialized, such as the blank app id check.
        Moloco.initParams = null
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Returns the request so a test can read its answers; the privacy grants consent to vendor 76
     * with COPPA and opt-out off.
     */
    private fun init(appId: String = "app", parameters: Map<String, String> = emptyMap()) =
        MediationInitAdRequest(activity, appId, parameters, MediationUserPrivacy(setOf(76), false, false))
            .also { adapter.initAds(it) }

    /** The single ad that the request was answered with, with the host's listener set. */
    private fun <T : MediationAdBase> loaded(request: MediationAdUnitRequest): T {
        @Suppress("UNCHECKED_CAST")
        val ad = request.answers.single() as T
        ad.listener = hostListener
        return ad
    }

    /**
     * Throws ClassCastException, failing the test, when the request was answered with an ad
     * instead.
     */
    private fun failure(request: MediationAdUnitRequest) = request.answers.single() as AdError

    /**
     * The default bid's crid "b1" becomes the creative id seen in the event strings.
     */
    private fun bannerRequest(size: AdSize, sizeId: Int, bid: String? = """{"crid":"b1"}""") =
        MediationBannerAdRequest(activity, "banner", bid, size, sizeId)

    @Test
    fun adapterInfoReadsTheMolocoVersion() {
        assertEquals(com.moloco.sdk.BuildConfig.SDK_VERSION_NAME, adapter.sdkVersion)
        assertEquals(Moloco::class.java, adapter.activityClass)
    }

    @Test
    fun initPushesPrivacyFirstAndPassesTheMediationName() {
        var privacyAtInit: PrivacySettings? = null
        // onSuccess is overridden to capture the privacy settings at the moment init reports
        // success, proving they were pushed before that.
        val request = object : MediationInitAdRequest(activity, "app", mapOf("cas_mediation" to "Mine"),
            MediationUserPrivacy(setOf(76), isAppliesCOPPA = true, isOptOutSaleUS = false)) {
            override fun onSuccess() {
                privacyAtInit = MolocoPrivacy.privacySettings
                super.onSuccess()
            }
        }
        adapter.initAds(request)
        assertEquals(listOf("initialized"), request.answers)
        // Vendor 76 consented gives isUserConsent true, COPPA gives isAgeRestrictedUser true, and
        // no opt-out gives isDoNotSell false.
        assertEquals(PrivacySettings(true, true, false), privacyAtInit)
        assertEquals("Mine", Moloco.initParams!!.mediationInfo.name)
    }

    @Test
    fun initStopsOnABlankAppIdAndFailsWithCode7() {
        // A blank id is rejected with code 10 before Moloco.initialize runs, which is why
        // initParams stays null.
        assertEquals(listOf(AdError(10, "App ID is empty")), init(" ").answers)
        assertNull(Moloco.initParams)
        // "my app" passes the adapter's blank check but fails Moloco's whitespace check, whose
        // description reaches the host as code 7.
        assertEquals(listOf(AdError(7, "Invalid app key 'my app'")), init("my app").answers)
    }

    @Test
    fun bidTokenIsAnsweredAndAnErrorWinsOverTheToken() {
        init()
        val token = MediationAdSignalRequest(activity).also { adapter.collectSignals(it) }
        // The token is appKey:mediationName, "app" and "CAS", even though init got no
        // cas_mediation parameter.
        assertEquals(listOf("app:CAS"), token.answers)
        val both = MediationAdSignalRequest(activity)
        // Calls the listener directly with both a token and an error; only AdError(description),
        // code 0, is answered.
        BidTokenListener(both).onBidTokenResult("token", ErrorType.SDK_INIT_ERROR)
        assertEquals(listOf(AdError(ErrorType.SDK_INIT_ERROR.description)), both.answers)
    }

    @Test
    fun privacyChangeSendsVendor76ConsentCoppaAndOptOut() {
        // 76 is absent, so consent is false while COPPA and opt-out turn on the other two flags;
        // the second call replaces all three.
        adapter.onUserPrivacyChanged(MediationUserPrivacy(setOf(75, 77), isAppliesCOPPA = true, isOptOutSaleUS = true))
        assertEquals(PrivacySettings(false, true, true), MolocoPrivacy.privacySettings)
        adapter.onUserPrivacyChanged(MediationUserPrivacy(setOf(76), isAppliesCOPPA = false, isOptOutSaleUS = false))
        assertEquals(PrivacySettings(true, false, false), MolocoPrivacy.privacySettings)
    }

    @Test
    fun bannerLoadsShowsItsViewAndReportsImpressionAndClick() {
        init()
        val request = bannerRequest(AdSize(320), 0)
        // loadAd returns the same object that the request is answered with.
        val ad = adapter.loadAd(request) as MolocoBannerAd
        assertSame(ad, loaded<MolocoBannerAd>(request))
        val view = ad.createView(request, hostListener)
        activity.setContentView(view)
        view.performClick()
        assertEquals(listOf("impression b1", "click b1"), events)
        // After destroy a click adds no event, so the count stays at 2.
        ad.destroy()
        view.performClick()
        assertEquals(2, events.size)
    }

    @Test
    fun bannerSizeMapsInlineBeforeAdaptiveThenById() {
        init()
        // The first request has size id 1 yet maps to InlineAdaptive, and the second to
        // AnchoredAdaptive, so the inline and adaptive flags are checked before the id; ids 0, 1
        // and 2 then give Standard, Tablet and MREC.
        val sizes = listOf(
            bannerRequest(AdSize(300, isAdaptive = true, isInline = true), 1) to BannerAdSize.InlineAdaptive(300),
            bannerRequest(AdSize(310, isAdaptive = true), 1) to BannerAdSize.AnchoredAdaptive(310),
            bannerRequest(AdSize(320), 0) to BannerAdSize.Standard,
            bannerRequest(AdSize(728), 1) to BannerAdSize.Tablet,
            bannerRequest(AdSize(300), 2) to BannerAdSize.MREC
        )
        for ((request, size) in sizes) {
            adapter.loadAd(request)
            // The view createView returns is the Moloco Banner itself, whose size is read.
            assertEquals(size, (loaded<MolocoBannerAd>(request).createView(request, hostListener) as Banner).size)
        }
        // Inline without adaptive and id 5 are unsupported; the first also has a null bid, yet the
        // size message is the one answered.
        for (request in listOf(bannerRequest(AdSize(300, isInline = true), 3, null), bannerRequest(AdSize(300), 5))) {
            assertNull(adapter.loadAd(request))
            assertEquals("Banner size is not supported", failure(request).message)
        }
    }

    @Test
    fun bannerShowFailureReachesTheHost() {
        init()
        // A bid that is not JSON fails the load with AD_LOAD_FAILED, code 0, but loadAd still
        // returns the banner object.
        val request = bannerRequest(AdSize(320), 0, "not json")
        val ad = adapter.loadAd(request) as MolocoBannerAd
        assertEquals(0, failure(request).code)
        // failure() does not set the listener, so it is set here before the view is attached.
        ad.listener = hostListener
        activity.setContentView(ad.createView(request, hostListener))
        // Attaching a banner that never loaded reports AD_SHOW_ERROR_NOT_LOADED, which reaches the
        // host as NOT_READY.
        assertEquals(listOf("show failed ${AdError.NOT_READY}"), events)
    }

    @Test
    fun interstitialShowsOnceThenIsNotReady() {
        init()
        val request = MediationInterstitialAdRequest(activity, "interstitial", """{"crid":"i1"}""")
        adapter.loadAd(request)
        val ad = loaded<MolocoScreenAd>(request)
        ad.showScreen(hostListener)
        ad.showScreen(hostListener)
        // The first show clears the loaded ad, and Moloco's show returns without a callback when
        // nothing is loaded, so the second "show failed" comes from the adapter itself.
        assertEquals(listOf("impression i1", "dismissed i1", "show failed ${AdError.NOT_READY}"), events)
    }

    @Test
    fun rewardedGrantsTheReward() {
        init()
        val request = MediationRewardedAdRequest(activity, "rewarded", """{"crid":"r1"}""")
        adapter.loadAd(request)
        loaded<MolocoScreenAd>(request).showScreen(hostListener)
        // The video started and completed callbacks add no event; only the reward sits between
        // impression and dismissal.
        assertEquals(listOf("impression r1", "reward r1", "dismissed r1"), events)
    }

    @Test
    fun nativeFillsTheContentAndForwardsImpressionAndClick() {
        init()
        // The rating 4.5 is read as a Float and is exact, so starRating equals the Double 4.5.
        val request = MediationNativeAdRequest(activity, "native", """{"crid":"n1","title":"T","description":"D",
            "sponsorText":"S","callToActionText":"Go","rating":4.5,"mainImageUri":"https://ads.test/m.png"}""")
        adapter.loadAd(request)
        val content = loaded<MediationNativeAdContent>(request)
        with(content) {
            assertEquals(listOf("T", "D", "S", "Go", 4.5, "https://ads.test/m.png"),
                listOf(headline, body, advertiser, callToAction, starRating, mediaImageUri.toString()))
            // The main image gives media content; without a video field there is no video.
            assertEquals(listOf(true, false), listOf(hasMediaContent, hasVideoContent))
        }
        val view = FrameLayout(activity)
        val callToAction = Button(activity).also { view.addView(it) }
        content.onRenderedInView(view, view, NativeAdAssetViews(listOf(callToAction)), hostListener)
        activity.setContentView(view)
        callToAction.performClick()
        assertEquals(listOf("impression n1", "click n1"), events)
        // After destroy a click adds no event, so the count stays at 2.
        content.destroy()
        callToAction.performClick()
        assertEquals(2, events.size)
    }

    @Test
    fun nativeNeedsAssetsAndTakesAMediaViewAsVideo() {
        init()
        // A markup without title loads at Moloco but has no assets, and the host gets code 10.
        val noAssets = MediationNativeAdRequest(activity, "native", """{"crid":"n1"}""")
        adapter.loadAd(noAssets)
        assertEquals(10, failure(noAssets).code)
        // Video true gives a plain View as the media view, which createMediaContentView returns in
        // place of the default ImageView.
        val video = MediationNativeAdRequest(activity, "native", """{"title":"T","video":true}""")
        adapter.loadAd(video)
        val content = loaded<MediationNativeAdContent>(video)
        assertEquals(listOf(true, true), listOf(content.hasMediaContent, content.hasVideoContent))
        assertEquals(View::class.java, content.createMediaContentView(activity).javaClass)
    }

    @Test
    fun everyFormatNeedsABidResponse() {
        // No init is done here, yet every answer is code 10 rather than not-initialized (7), so
        // the missing bid is rejected before any Moloco create call.
        val banner = bannerRequest(AdSize(320), 0, null)
        val interstitial = MediationInterstitialAdRequest(activity, "i", null)
        val rewarded = MediationRewardedAdRequest(activity, "r", null)
        val native = MediationNativeAdRequest(activity, "n", null)
        listOf(adapter.loadAd(banner), adapter.loadAd(interstitial), adapter.loadAd(rewarded), adapter.loadAd(native))
            .forEach(::assertNull)
        listOf(banner, interstitial, rewarded, native).forEach { assertEquals(10, failure(it).code) }
    }

    @Test
    fun aRequestIsAnsweredOnceAndNotAfterDestroy() {
        init()
        val request = MediationInterstitialAdRequest(activity, "interstitial", "{}")
        val ad = adapter.loadAd(request) as MolocoScreenAd
        // Callbacks after the first load result are ignored: the answers still hold just the ad.
        ad.onAdLoadSuccess(MolocoAd("again"))
        ad.onAdLoadFailed(MolocoAdError(ErrorType.AD_LOAD_FAILED))
        assertEquals(listOf(ad), request.answers)
        val destroyed = bannerRequest(AdSize(320), 0)
        val banner = MolocoBannerAd(destroyed, "{}").also { it.destroy() }
        // The banner is passed as the create callback itself; it was destroyed first, so the
        // request gets no answer.
        Moloco.createMolocoBanner(MediationInfo("CAS"), "banner", BannerAdSize.Standard, null, banner)
        assertEquals(emptyList<Any>(), destroyed.answers)
    }

    @Test
    fun errorMapperTable() {
        // All four init-related errors map to the shared NOT_INITIALIZED instance, as assertSame
        // checks.
        val notInitialized = listOf(ErrorType.SDK_INIT_ERROR, ErrorType.AD_LOAD_FAILED_SDK_NOT_INIT)
            .map { MolocoAdError(it).toAdError() } +
            listOf(AdCreateError.SDK_INIT_FAILED, AdCreateError.SDK_INIT_WAS_NOT_COMPLETED).map { toAdError(it) }
        notInitialized.forEach { assertSame(AdError.NOT_INITIALIZED, it) }
        assertSame(AdError.NO_CONNECTION, MolocoAdError(ErrorType.AD_LOAD_TIMEOUT_ERROR).toAdError())
        assertSame(AdError.NOT_READY, MolocoAdError(ErrorType.AD_SHOW_ERROR_NOT_LOADED).toAdError())
        // Already-displaying maps to code 12 without a message, invalid configuration to code 10
        // with Moloco's description, other errors to code 0 with the description, and a null
        // create error to code 0 with a fixed message.
        assertEquals(AdError(12), MolocoAdError(ErrorType.AD_SHOW_ERROR_ALREADY_DISPLAYING).toAdError())
        assertEquals(AdError(10, "bad"), MolocoAdError(ErrorType.SDK_INVALID_CONFIGURATION, "bad").toAdError())
        assertEquals(AdError(0, "why"), MolocoAdError(ErrorType.AD_LOAD_FAILED, "why").toAdError())
        val unable = AdCreateError.UNABLE_TO_CREATE_AD
        assertEquals(AdError(0, unable.description), toAdError(unable))
        assertEquals(AdError(0, "Moloco failed to create ad"), toAdError(null))
    }
}
