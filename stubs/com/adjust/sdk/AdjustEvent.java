// Stand-in for Adjust's AdjustEvent (com.adjust.sdk:adjust-android is not served): holds the event token, as the
// SDK's does; no event is sent here.
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
