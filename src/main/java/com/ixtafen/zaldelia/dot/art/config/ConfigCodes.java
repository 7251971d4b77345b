/*
 * Maps seven level milestones, 1, 5, 10, 30, 50, 100 and 300, each to one fixed analytics event
 * token.
 */
package com.ixtafen.zaldelia.dot.art.config;

import com.zaldelia.lib.ixtafen.ads.AnalyticsTracker;

public class ConfigCodes {

    public static void sendCodeForLevel(int level){
        // Other levels fall to default and log nothing: level 10 logs one event, while level 7 or
        // 11 logs none.
        switch (level){
            case 1:
                AnalyticsTracker.logEvent("793553");
                break;
            case 5:
                AnalyticsTracker.logEvent("n5189q");
                break;
            case 10:
                AnalyticsTracker.logEvent("psk251");
                break;
            case 30:
                AnalyticsTracker.logEvent("3qy596");
                break;
            case 50:
                AnalyticsTracker.logEvent("5ur5qd");
                break;
            case 100:
                AnalyticsTracker.logEvent("g2ijds");
                break;
            case 300:
                AnalyticsTracker.logEvent("uheizf");
                break;
            default:
                break;
        }
    }

}
