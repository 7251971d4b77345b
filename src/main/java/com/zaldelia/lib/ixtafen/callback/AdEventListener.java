package com.zaldelia.lib.ixtafen.callback;

import com.zaldelia.lib.ixtafen.model.AdInfo;

/**
 * Ad events with no-op defaults. The events the ads send also reach the other names callers
 * override: displayed goes on to onAdShown, hidden to onAdDismissed, closed (sent right after
 * hidden) to onAdFinished and onAdCompleted, and onUserRewarded to onRewardEarned.
 */
public class AdEventListener {

    public void onAdLoading(AdInfo adInfo) {
    }

    public void onAdLoaded(AdInfo adInfo) {
    }

    public void onAdLoadFailed(AdInfo adInfo, Exception e) {
    }

    public void onAdDisplayed(AdInfo adInfo) {
        onAdShown(adInfo);
    }

    public void onAdShown(AdInfo adInfo) {
    }

    public void onAdImpression(AdInfo adInfo) {
    }

    public void onAdDisplayFailed(AdInfo adInfo, Exception e) {
    }

    public void onAdClicked(AdInfo adInfo) {
    }

    public void onAdHidden(AdInfo adInfo) {
        onAdDismissed(adInfo);
    }

    public void onAdDismissed(AdInfo adInfo) {
    }

    public void onAdClosed(AdInfo adInfo) {
        onAdFinished(adInfo);
        onAdCompleted(adInfo);
    }

    public void onAdFinished(AdInfo adInfo) {
    }

    public void onAdCompleted(AdInfo adInfo) {
    }

    public void onUserRewarded(AdInfo adInfo) {
        onRewardEarned(adInfo);
    }

    public void onRewardEarned(AdInfo adInfo) {
    }
}
