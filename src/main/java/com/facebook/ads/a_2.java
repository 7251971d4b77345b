/*
 * Static helpers that finish an AdView load-config builder or add a bid to it, both annotated with
 * Benchmark limits of 1 ms warn and 5 ms fail.
 */
package com.facebook.ads;

import com.facebook.ads.internal.bench.Benchmark;

public final class a_2 {
    @Benchmark(failAtMillis = 5, warnAtMillis = 1)
    public static Ad.LoadAdConfig do__2(AdView.AdViewLoadConfigBuilder builder) {
        return builder.build_2();
    }

    @Benchmark(failAtMillis = 5, warnAtMillis = 1)
    public static Ad.LoadConfigBuilder if__2(AdView.AdViewLoadConfigBuilder builder, String bid) {
        return builder.withBid_2(bid);
    }
}
