// Stand-in for the mediation host's ad listener: the events that the adapter reports.
package com.velvovik.mediation.api

import com.cleversolutions.ads.AdError
import com.velvovik.mediation.core.MediationAdBase

interface MediationAdListener {
    fun onAdImpression(ad: MediationAdBase)
    fun onAdClicked(ad: MediationAdBase)
    fun onAdFailedToShow(ad: MediationAdBase, error: AdError)
    fun onUserEarnedReward(ad: MediationAdBase)
    fun onAdDismissed(ad: MediationAdBase)
}
