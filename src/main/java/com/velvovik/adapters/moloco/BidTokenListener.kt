/*
 * Forwards a Moloco bid-token callback to the mediation signal request, so each callback settles
 * the request either way.
 */
package com.velvovik.adapters.moloco

import com.velvovik.mediation.core.MediationAdSignalRequest
import com.cleversolutions.ads.AdError
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.MolocoBidTokenListener

internal class BidTokenListener(
    private val request: MediationAdSignalRequest
) : MolocoBidTokenListener {

    override fun onBidTokenResult(bidToken: String, errorType: MolocoAdError.ErrorType?) {
        // A non-null error type wins: the token is then ignored and only the error's description
        // is reported.
        if (errorType != null) {
            request.onFailure(AdError(errorType.description))
        } else {
            request.onSuccess(bidToken)
        }
    }
}
