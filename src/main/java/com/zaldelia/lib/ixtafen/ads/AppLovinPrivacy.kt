/*
 * Forwards the app's privacy choices to AppLovinPrivacySettings, one setter per flag, each taking
 * a Context and passing the Boolean through unchanged, with no state kept here.
 */
package com.zaldelia.lib.ixtafen.ads

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings

object AppLovinPrivacy {
    fun setDoNotSell(doNotSell: Boolean, context: Context) {
        AppLovinPrivacySettings.setDoNotSell(doNotSell, context)

    }

    fun setAgeRestrictedUser(ageRestrictedUser: Boolean, context: Context) {
        AppLovinPrivacySettings.setIsAgeRestrictedUser(ageRestrictedUser, context)
    }

    fun setHasUserConsent(hasUserConsent: Boolean, context: Context) {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context)
    }

}
