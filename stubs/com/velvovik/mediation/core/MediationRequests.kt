// Stand-in for the mediation host's requests: each keeps every answer it gets, in order, for the
// host to read.
package com.velvovik.mediation.core

import android.content.Context
import android.view.ViewGroup
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.velvovik.mediation.MediationUserPrivacy

open class MediationRequest(private val context: Context) {
    val answers = mutableListOf<Any>()

    fun getContext() = context

    fun onFailure(error: AdError) {
        answers += error
    }
}

open class MediationInitAdRequest(
    context: Context,
    private val appID: String,
    private val parameters: Map<String, String>,
    private val privacy: MediationUserPrivacy
) : MediationRequest(context) {
    fun requireAppID(): String? {
        if (appID.isNotBlank()) return appID
        onFailure(AdError(10, "App ID is empty"))
        return null
    }

    fun getStrParameter(name: String) = parameters[name]

    fun getPrivacy() = privacy

    open fun onSuccess() {
        answers += "initialized"
    }
}

class MediationAdSignalRequest(context: Context) : MediationRequest(context) {
    fun onSuccess(token: String) {
        answers += token
    }
}

open class MediationAdUnitRequest(
    context: Context,
    val unitId: String,
    val bidResponse: String?
) : MediationRequest(context) {
    fun onSuccess(ad: MediationAdBase) {
        answers += ad
    }
}

open class MediationScreenAdRequest(context: Context, unitId: String, bidResponse: String?) :
    MediationAdUnitRequest(context, unitId, bidResponse)

class MediationInterstitialAdRequest(context: Context, unitId: String, bidResponse: String?) :
    MediationScreenAdRequest(context, unitId, bidResponse)

class MediationRewardedAdRequest(context: Context, unitId: String, bidResponse: String?) :
    MediationScreenAdRequest(context, unitId, bidResponse)

class MediationNativeAdRequest(context: Context, unitId: String, bidResponse: String?) :
    MediationAdUnitRequest(context, unitId, bidResponse)

class MediationBannerAdRequest(
    context: Context,
    unitId: String,
    bidResponse: String?,
    val adSize: AdSize,
    val adSizeId: Int
) : MediationAdUnitRequest(context, unitId, bidResponse) {
    fun createAdaptiveAdLayout() =
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}
