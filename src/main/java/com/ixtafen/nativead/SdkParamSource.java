/*
 * Answers parameter lookups through SDKAgent's online parameters and passes on its check-control
 * flag.
 */
package com.ixtafen.nativead;

import com.yifants.sdk.SDKAgent;

class SdkParamSource implements StringTransform{

    public static final SdkParamSource INSTANCE = new SdkParamSource();

    @Override
    public String transform(String key) {
        return SDKAgent.getOnlineParam(key);
    }

    public static boolean isCheckCtrl() {
        return SDKAgent.getCheckCtrl();
    }
}
