/*
 * Reads the FACEBOOK_SWITCH manifest flag and logs it when debug logging is on; it makes no SDK
 * call.
 */
package com.zenratra.analytics.platforms;

import com.zenratra.core.plugin.AppStarter;
import com.zenratra.utils.AppLogger;
import com.zenratra.utils.ManifestUtils;

public class FacebookPla {

    public static void init(){
        boolean switchSet = ManifestUtils.readBoolean(AppStarter.application, "FACEBOOK_SWITCH");
        if(AppLogger.isDebugEnabled()) AppLogger.logInfo("FacebookPla switch==>"+switchSet);
    }
}
