// Stand-in for the Moloco SDK's privacy settings: keeps the last settings it was given.
package com.moloco.sdk.publisher.privacy

object MolocoPrivacy {
    var privacySettings: PrivacySettings? = null
        private set

    fun setPrivacy(settings: PrivacySettings) {
        privacySettings = settings
    }

    data class PrivacySettings(
        val isUserConsent: Boolean,
        val isAgeRestrictedUser: Boolean,
        val isDoNotSell: Boolean
    )
}
