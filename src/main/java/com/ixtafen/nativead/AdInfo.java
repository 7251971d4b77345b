/*
 * Plain data holder for one ad's text, link, images, colours, placement flags and zones. Instances
 * order by weight, so sorting a list puts the heaviest ad first. The nested types carry per-image
 * data and placement numbers.
 */
package com.ixtafen.nativead;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class AdInfo implements Comparable {
    public String pkg; // 广告包名
    public String name;
    public String title;
    public String brief;
    public String link;
    public String imageUrl;
    public List<ImageInfo> images;
    public boolean bannerAd;
    public boolean listAd;
    public int weight; // 权重 越大越优先
    public int backgroundColor;
    public int buttonColor;
    public int titleColor;
    public int briefColor;
    /**
     * Starts as an immutable empty set, so callers must assign a new set rather than add to this
     * one.
     */
    public Set<String> zones = Collections.emptySet();

    @Override
    public int compareTo(Object o) {
        // The cast is unchecked, so comparing against anything that is not an AdInfo throws
        // ClassCastException.
        return compareWeight((AdInfo) o);
    }

    /**
     * Higher weight sorts first. For example, weights 5 and 3 give 3 - 5 = -2, so 5 comes first.
     * Equal weights return 0.
     */
    public int compareWeight(AdInfo o) {
        if (o.weight == weight) {
            return 0;
        } else {
            return o.weight - weight;
        }
    }

    /**
     * 应用内的图片信息
     */
    public static class ImageInfo {
        public String url; // 广告图片的地址
        public boolean nonSquare; // 是否为非正方形的图片
        public String lang; // 语言
    }

    public static class AdSettings {
        public int count;
        public int offset;
        public int interval;
        public int interval2;
        public boolean repeat;
    }

    /**
     * A single shared instance whose fields all start at zero or false, so a change made through
     * it is seen by every user of DEFAULT.
     */
    public static final AdSettings DEFAULT = new AdSettings();
}
