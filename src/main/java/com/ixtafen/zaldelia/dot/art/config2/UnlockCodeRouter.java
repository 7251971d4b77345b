/*
 * Maps an unlock code to a fixed event token and reports it through EventTracker.trackAdjustEvent.
 * route keeps no state and sends at most one event per call, chosen only by the code value.
 */
package com.ixtafen.zaldelia.dot.art.config2;

import com.zaldelia.lib.ixtafen.ads2.EventTracker;

public class UnlockCodeRouter {

    /**
     * @param unlockCode 1,5,10,30,50,100,300
     */
    public static void route(int unlockCode) {
        switch (unlockCode) {
            case 1:
                EventTracker.trackAdjustEvent("793553");
                break;
            case 5:
                EventTracker.trackAdjustEvent("n5189q");
                break;
            case 10:
                EventTracker.trackAdjustEvent("psk251");
                break;
            case 30:
                EventTracker.trackAdjustEvent("3qy596");
                break;
            case 50:
                EventTracker.trackAdjustEvent("5ur5qd");
                break;
            case 100:
                EventTracker.trackAdjustEvent("g2ijds");
                break;
            case 300:
                EventTracker.trackAdjustEvent("uheizf");
                break;
            // Codes outside the seven listed values, such as 0 or 20, report nothing and return
            // silently.
            default:
                break;
        }
    }
}
