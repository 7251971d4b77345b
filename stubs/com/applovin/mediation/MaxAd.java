// Stand-in for AppLovin MAX's MaxAd (com.applovin:applovin-sdk is not served): the ad the stand-in ads report.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    String getNetworkName();

    String getPlacement();

    MaxAdFormat getFormat();

    double getRevenue();
}
