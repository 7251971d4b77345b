// Stand-in for Adjust's AdjustEvent (com.adjust.sdk:adjust-android is not served): no event is sent here.
package com.adjust.sdk;

public class AdjustEvent {
    public AdjustEvent(String eventToken) {
    }
}
