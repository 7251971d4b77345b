// Stand-in for AppLovin's privacy settings (com.applovin:applovin-sdk is not served): no ad network to tell here.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }

    public static void setIsAgeRestrictedUser(boolean ageRestricted, Context context) {
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
    }
}
