/*
 * Drives MolocoAdapter the way the mediation host does, under Robolectric, and prints every answer
 * and listener event so a run can be followed on the console. run() initializes, collects a bid
 * token, then loads a banner, an interstitial, a rewarded and a native ad from one bid response.
 * Each request's answers are read right after loadAd, so loading has to finish within that call.
 * answer() turns a request into its loaded ad and attaches hostListener, after which the ad is
 * shown, clicked where it has a view, and destroyed.
 */
package com.velvovik.adapters

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import com.cleversolutions.ads.AdSize
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.sdk.nativead.NativeAdAssetViews
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start: does the mediation host's part under Robolectric, printing each answer and event that
 * the host gets. Run: mvn -B test -Dtest=MolocoAdapterExample [-Dapp.id=...] [-Dbid.response=...]
 */
@RunWith(RobolectricTestRunner::class)
class MolocoAdapterExample {
    /**
     * Events go to stdout, so they appear between run's own prints in the order the adapter
     * reports them.
     */
    private val hostListener = HostListener(::println)

    @Test
    fun run() {
        // The app id is used as the Moloco app key; the tests show that a key holding whitespace,
        // such as "my app", fails init with code 7.
        val appId = System.getProperty("app.id", "example-app")
        // In the default bid, crid becomes the creative id and the other fields become the native
        // assets; the banner and screen ads only use crid.
        val bid = System.getProperty("bid.response", """{"crid":"cr-1","title":"Moloco","description":"An ad",
            "sponsorText":"Sponsor","callToActionText":"Install","rating":4.5,"mainImageUri":"https://ads.test/a.png"}""")
        // setup() takes the activity through create, start and resume, so setContentView attaches
        // views to a window, which is what reports banner and native impressions.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        val adapter = MolocoAdapter()
        println("sdkVersion ${adapter.sdkVersion}, adapterVersion ${adapter.adapterVersion}")
        // Vendor 76 in the consent set is what the tests show becomes Moloco user consent.
        val init = MediationInitAdRequest(activity, appId, mapOf("cas_mediation" to "Example"),
            MediationUserPrivacy(setOf(76), isAppliesCOPPA = false, isOptOutSaleUS = false))
        // Must come before collectSignals and the loads: without init, the token comes back with
        // SDK_INIT_ERROR and ad creation fails as not initialized.
        adapter.initAds(init)
        println("init: ${init.answers}")
        val signals = MediationAdSignalRequest(activity)
        adapter.collectSignals(signals)
        println("bid token: ${signals.answers}")

        // Size id 0 with a plain 320 width maps to BannerAdSize.Standard, as the size test checks.
        val bannerRequest = MediationBannerAdRequest(activity, "banner", bid, AdSize(320), 0)
        adapter.loadAd(bannerRequest)
        answer("banner", bannerRequest)?.let { banner ->
            val view = (banner as MediationBannerAd).createView(bannerRequest, hostListener)
            activity.setContentView(view)
            view.performClick()
            banner.destroy()
        }
        val interstitialRequest = MediationInterstitialAdRequest(activity, "interstitial", bid)
        adapter.loadAd(interstitialRequest)
        val rewardedRequest = MediationRewardedAdRequest(activity, "rewarded", bid)
        adapter.loadAd(rewardedRequest)
        for (request in listOf(interstitialRequest, rewardedRequest)) {
            answer(request.unitId, request)?.let { ad ->
                (ad as MediationScreenAd).showScreen(hostListener)
                ad.destroy()
            }
        }
        val nativeRequest = MediationNativeAdRequest(activity, "native", bid)
        adapter.loadAd(nativeRequest)
        (answer("native", nativeRequest) as MediationNativeAdContent?)?.run {
            println("native: $headline / $body / $advertiser / $callToAction / $starRating / $iconUri / " +
                "$mediaImageUri / video $hasVideoContent / media $hasMediaContent")
            val view = LinearLayout(activity)
            val callToActionView = Button(activity).also { it.text = callToAction }
            // Without video this is an ImageView showing mediaImageUri.
            view.addView(createMediaContentView(activity))
            view.addView(callToActionView)
            // The call-to-action button is passed as the clickable asset; the impression is
            // reported when setContentView attaches the layout.
            onRenderedInView(view, view, NativeAdAssetViews(listOf(callToActionView)), hostListener)
            activity.setContentView(view)
            callToActionView.performClick()
            destroy()
        }
    }

    /** Prints how the request was answered and gives the loaded ad, with the host's listener set. */
    private fun answer(format: String, request: MediationAdUnitRequest): MediationAdBase? {
        // singleOrNull gives null when there is no answer or more than one, and the safe cast
        // gives null when the answer is an AdError; in both cases the raw list is printed.
        val ad = request.answers.singleOrNull() as? MediationAdBase
        println(if (ad == null) "$format: ${request.answers}" else "$format loaded, creative id ${ad.getCreativeId()}")
        // The listener is set before any show call, since events go to the ad's listener.
        return ad?.also { it.listener = hostListener }
    }
}
