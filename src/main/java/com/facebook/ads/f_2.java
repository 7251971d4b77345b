/*
 * Builds a rewarded interstitial show config from its builder, without a Benchmark annotation.
 */
package com.facebook.ads;

public final class f_2 {
    public static FullScreenAd.ShowAdConfig do__2(RewardedInterstitialAd.RewardedInterstitialAdShowConfigBuilder builder) {
        return builder.build_2();
    }
}
