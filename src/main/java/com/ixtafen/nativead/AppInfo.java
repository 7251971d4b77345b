/*
 * Public model of one promoted app, with its schedule and image types nested inside; instances
 * sort by descending weight. setParamSource rejects null and forwards the source to
 * NativeAdManager.setConfig.
 */
package com.ixtafen.nativead;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class AppInfo implements Comparable<AppInfo> {

    public static void setParamSource(StringTransform paramSource) {
        if (paramSource == null) {
            throw new IllegalArgumentException("argument cannot be null");
        }
        NativeAdManager.setConfig(paramSource);
    }

    public String name;
    public String pkg;
    public int weight;
    public String link;
    public String imageUrl;
    public List<ImageInfo> images;
    /**
     * Shared immutable empty set by default; parsing replaces it only when zones are given.
     */
    public Set<String> zones = Collections.EMPTY_SET;
    public boolean listAd;
    public boolean bannerAd;

    public String title;
    public String brief;

    /**
     * Colours stay 0 unless the config supplies them.
     */
    public int bgColor;
    public int titleColor;
    public int briefColor;
    public int buttonColor;

    @Override
    public int compareTo(@NonNull AppInfo o) {
        // Equal weights compare as equal, so ties keep their existing (shuffled) order.
        if (o.weight == weight) {
            return 0;
        } else {
            // For weights 5 and 3, 3 - 5 = -2, so the heavier app sorts first.
            return o.weight - weight;
        }
    }

    /**
     * All fields are zero or false.
     */
    public static final AdSchedule defaultSchedule = new AdSchedule();

    public static class AdSchedule {
        public int count;
        public int interval;
        public int offset;
        public int interval2;
        public boolean repeat;
    }

    public static class ImageInfo {
        public String url;
        public boolean nonsquare;
        public String lang;
    }
}
