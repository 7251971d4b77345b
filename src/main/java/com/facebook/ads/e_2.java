/*
 * Static helpers that build a rewarded interstitial load config or add a bid to its builder, each
 * annotated with Benchmark limits of 1 ms warn and 5 ms fail.
 */
package com.facebook.ads;

import com.facebook.ads.internal.bench.Benchmark;

public final class e_2 {
    @Benchmark(failAtMillis = 5, warnAtMillis = 1)
    public static Ad.LoadAdConfig do__2(RewardedInterstitialAd.RewardedInterstitialAdLoadConfigBuilder builder) {
        return builder.build_2();
    }

    @Benchmark(failAtMillis = 5, warnAtMillis = 1)
    public static Ad.LoadConfigBuilder if__2(RewardedInterstitialAd.RewardedInterstitialAdLoadConfigBuilder builder,
            String bid) {
        return builder.withBid_2(bid);
    }
}
