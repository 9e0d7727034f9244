// Stand-in for the Moloco SDK's build constants.
package com.moloco.sdk

object BuildConfig {
    const val SDK_VERSION_NAME = "4.12.0"
}
