package com.zenratra.core.plugin;

/**
 * 地理位置信息 callback
 */
public interface GeoCallback{
    /**
     * update地理位置信息result
     */
    void onGeoResult(int result);
}
