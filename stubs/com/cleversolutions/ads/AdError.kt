// Stand-in for the mediation host's error and ad size types: only what the adapter and the host's
// side of the example use.
package com.cleversolutions.ads

data class AdError(val code: Int, val message: String?) {
    constructor(message: String?) : this(0, message)
    constructor(code: Int) : this(code, null)

    companion object {
        @JvmField val NOT_READY = AdError(1, "Ad is not ready")
        @JvmField val NO_CONNECTION = AdError(2, "No connection")
        @JvmField val NOT_INITIALIZED = AdError(7, "Not initialized")
    }
}

class AdSize(val width: Int, val isAdaptive: Boolean = false, val isInline: Boolean = false)
