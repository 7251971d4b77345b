/*
 * Builds an interstitial show config from its builder, annotated with 1 ms warn and 5 ms fail
 * Benchmark limits.
 */
package com.facebook.ads;

import com.facebook.ads.internal.bench.Benchmark;

public final class c_2 {
    @Benchmark(failAtMillis = 5, warnAtMillis = 1)
    public static FullScreenAd.ShowAdConfig do__2(InterstitialAd.InterstitialAdShowConfigBuilder builder) {
        return builder.build_2();
    }
}
