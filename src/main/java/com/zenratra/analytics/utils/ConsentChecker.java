package com.zenratra.analytics.utils;

import com.zenratra.core.plugin.AppConfig;
import com.zenratra.core.plugin.AppStarter;

/**
 * Checks whether user consent is required for data collection.
 */
public class ConsentChecker {

    // -1 = not yet checked, 0 = non-EU, 1 = EU
    private static int euStatus = -1;

    /**
     * The stored region is read once and cached. Any value other than 0 or 1 means consent is
     * needed. When AppConfig.euStatus is set, its userAgreed takes precedence over the stored
     * agree_policy flag.
     */
    public static boolean needsConsent() {
        if (euStatus == -1) {
            euStatus = AppStarter.prefs.getInt("is_eu");
        }
        if (euStatus == 0) {
            return false;
        }
        if (euStatus == 1) {
            if (AppConfig.euStatus != -1) {
                return !AppConfig.userAgreed;
            }
            return !AppStarter.prefs.getBoolean("agree_policy");
        }
        return true;
    }
}
