/*
 * Builds a rewarded video show config from its builder, without a Benchmark annotation.
 */
package com.facebook.ads;

public final class h_2 {
    public static FullScreenAd.ShowAdConfig do__2(RewardedVideoAd.RewardedVideoAdShowConfigBuilder builder) {
        return builder.build_2();
    }
}
