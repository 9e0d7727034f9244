/*
 * Forwards the Moloco SDK's initialization status to a mediation init request.
 */
package com.velvovik.adapters.moloco

import com.velvovik.mediation.core.MediationInitAdRequest
import com.cleversolutions.ads.AdError
import com.moloco.sdk.publisher.Initialization
import com.moloco.sdk.publisher.MolocoInitStatus
import com.moloco.sdk.publisher.MolocoInitializationListener

internal class InitStatusListener(
    private val request: MediationInitAdRequest
) : MolocoInitializationListener {

    override fun onMolocoInitializationStatus(status: MolocoInitStatus) {
        // Only Initialization.SUCCESS counts as success; every other value, with no case-by-case
        // handling, fails the request.
        when (status.initialization) {
            Initialization.SUCCESS -> {
                request.onSuccess()
            }
            else -> {
                // The failure always carries the fixed code 7 plus Moloco's status description, so
                // callers tell failures apart only by that text.
                request.onFailure(AdError(7, status.description))
            }
        }
    }
}
