// Stand-in for the yifants ad SDK's SDKAgent (no package is served): no online parameters here (every key reads
// as "") and no check mode.
package com.yifants.sdk;

public class SDKAgent {
    public static String getOnlineParam(String key) {
        return "";
    }

    public static boolean getCheckCtrl() {
        return false;
    }
}
