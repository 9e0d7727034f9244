// Stand-in for the mediation host's adapter and ad base types.
package com.velvovik.mediation.core

import android.view.View
import com.cleversolutions.ads.AdError
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.api.MediationAdListener

abstract class MediationAdapterBase {
    abstract val sdkVersion: String
    abstract val minSDKVersion: String
    abstract val adapterVersion: String
    abstract val activityClass: Class<*>?
    abstract val supportBidding: Int

    abstract fun initAds(request: MediationInitAdRequest)
    abstract fun collectSignals(request: MediationAdSignalRequest)
    abstract fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader?
    abstract fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader?
    abstract fun loadAd(request: MediationNativeAdRequest): MediationAdLoader?
    abstract fun onUserPrivacyChanged(privacy: MediationUserPrivacy)

    open fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        request.onFailure(AdError(10, "Banner size is not supported"))
        return null
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getConstValue(clazz: Class<*>, name: String): T = clazz.getField(name).get(null) as T
}

interface MediationAdLoader

interface MediationBannerAd {
    fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View
}

interface MediationScreenAd {
    fun showScreen(listener: MediationAdListener)
}

/** The host sets [listener] before it shows the ad. */
open class MediationAdBase {
    var listener: MediationAdListener? = null
    private var creativeId: String? = null

    fun setCreativeId(id: String?) {
        creativeId = id
    }

    fun getCreativeId() = creativeId

    open fun destroy() {
        listener = null
    }
}
