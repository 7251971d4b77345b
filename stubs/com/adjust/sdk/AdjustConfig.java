// Stand-in for Adjust's AdjustConfig (com.adjust.sdk:adjust-android is not served): holds nothing here.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public AdjustConfig(Context context, String appToken, String environment) {
    }
}
