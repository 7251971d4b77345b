// Stand-in for AppLovin MAX's MaxAdRevenueListener (com.applovin:applovin-sdk is not served): no revenue here.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
