/*
 * Base activity that asks for an ad during creation when both the application-wide preload flag
 * and shouldShowAd are true. requestAd first runs the onAdPreLoad hook. It then passes AdManager a
 * callback that leads back to onAdComplete, which runs the onAdLoading hook. Subclasses change
 * behavior by overriding shouldShowAd and the empty hooks.
 */
package com.zaldelia.lib.ixtafen.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zaldelia.lib.ixtafen.IxtafenApplication;
import com.zaldelia.lib.ixtafen.ads.AdManager;
import com.zaldelia.lib.ixtafen.ads.BannerAdManager;
import com.zaldelia.lib.ixtafen.callback.AdEventListener;

public abstract class EWBaseAdActivity extends EWDefaultActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (IxtafenApplication.Companion.getPreloadEnabled() && shouldShowAd()) {
            requestAd();
        }

    }

    protected void requestAd() {
        this.onAdPreLoad();
        AdManager.init(this, new AdCompletionCallback(this));
    }

    protected void showAd(@Nullable AdEventListener listener) {
        // The interstitial is shown only when BannerAdManager allows it; otherwise the listener is
        // never handed on.
        if (BannerAdManager.INSTANCE.isBannerAllowed())
            AdManager.showInterstitial(listener);

    }

    public boolean shouldShowAd() {
        return true;
    }

    public Void onAdComplete() {
        return this.handleAdFinished();
    }

    public void onAdPreLoad() {
    }

    public void onAdLoading() {
    }

    /**
     * Returns null because Void only fills the result type that the Function0 callback needs.
     */
    private final Void handleAdFinished() {
        this.onAdLoading();
        return null;
    }
}
