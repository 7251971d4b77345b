package com.zaldelia.lib.ixtafen.model;

/**
 * What the ad callbacks report about an ad: its unit id, network name, placement and type
 * (the MAX format name, e.g. "Interstitial").
 */
public class AdInfo {
    public String adId;
    public String name;
    public String page;
    public String type;
}
