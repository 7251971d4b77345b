package com.zaldelia.lib.ixtafen.callback;

import com.zaldelia.lib.ixtafen.model.AdInfo;

/**
 * Registered with AdManager.addListener; told when the rewarded ad has earned its reward.
 */
public interface AdInfoCallback {
    void onAdLoaded(AdInfo adInfo);
}
