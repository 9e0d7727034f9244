/*
 * Converts Moloco creation errors and load/show errors into mediation AdError values. Both paths
 * fold initialization problems into the shared NOT_INITIALIZED constant, while other cases mostly
 * keep Moloco's description text. JvmName exposes both functions to Java as static methods of
 * MolocoErrorMapper.
 */
@file:JvmName("MolocoErrorMapper")

package com.velvovik.adapters.moloco

import com.cleversolutions.ads.AdError
import com.moloco.sdk.publisher.MolocoAdError

fun toAdError(e: MolocoAdError.AdCreateError?): AdError {
    // A null error returns the generic creation message at once; past that point e is non-null, so
    // branches can read e.description.
    return when (e ?: return AdError(0, "Moloco failed to create ad")) {
        MolocoAdError.AdCreateError.UNABLE_TO_CREATE_AD -> {
            AdError(0, e.description)
        }
        MolocoAdError.AdCreateError.SDK_INIT_FAILED, MolocoAdError.AdCreateError.SDK_INIT_WAS_NOT_COMPLETED -> {
            AdError.NOT_INITIALIZED
        }
    }
}

fun MolocoAdError.toAdError(): AdError {
    return when (errorType) {
        MolocoAdError.ErrorType.SDK_INIT_ERROR, MolocoAdError.ErrorType.AD_LOAD_FAILED_SDK_NOT_INIT -> {
            AdError.NOT_INITIALIZED
        }
        MolocoAdError.ErrorType.SDK_INVALID_CONFIGURATION -> {
            AdError(10, description)
        }
        MolocoAdError.ErrorType.AD_LOAD_TIMEOUT_ERROR -> AdError.NO_CONNECTION
        MolocoAdError.ErrorType.AD_SHOW_ERROR_NOT_LOADED -> AdError.NOT_READY
        MolocoAdError.ErrorType.AD_SHOW_ERROR_ALREADY_DISPLAYING -> {
            AdError(12)
        }
        else -> AdError(0, description)
    }
}
