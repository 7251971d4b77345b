/*
 * Fragment activity base whose showShortAd shows an interstitial only while AdConfig reports ads
 * enabled.
 */
package com.zaldelia.lib.ixtafen.ui;

import com.zaldelia.lib.ixtafen.ad.AdConfig;
import com.zaldelia.lib.ixtafen.ad.AdManager;

public abstract class EWADBaseFragmentActivity extends EWBaseFragmentActivity {

    protected void showShortAd() {
        if(AdConfig.INSTANCE.isEnabled()) AdManager.showInterstitial();
    }
}
