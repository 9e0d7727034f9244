package com.velvovik.adapters

import com.cleversolutions.ads.AdError
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase

/** The host's ad listener, for the example and the tests: logs each event with the ad's creative id. */
class HostListener(private val log: (String) -> Unit) : MediationAdListener {
    /**
     * Each event logs the creative id, so tests can match entries such as "impression b1".
     */
    override fun onAdImpression(ad: MediationAdBase) = log("impression ${ad.getCreativeId()}")
    override fun onAdClicked(ad: MediationAdBase) = log("click ${ad.getCreativeId()}")
    /**
     * Failures log the error itself rather than an id, through the data class toString.
     */
    override fun onAdFailedToShow(ad: MediationAdBase, error: AdError) = log("show failed $error")
    override fun onUserEarnedReward(ad: MediationAdBase) = log("reward ${ad.getCreativeId()}")
    override fun onAdDismissed(ad: MediationAdBase) = log("dismissed ${ad.getCreativeId()}")
}
