// Stand-in for Adjust's AdjustAdRevenue (com.adjust.sdk:adjust-android is not served): no revenue is sent here.
package com.adjust.sdk;

public class AdjustAdRevenue {
    public AdjustAdRevenue(String source) {
    }

    public void setRevenue(Double revenue, String currency) {
    }

    public void setAdRevenueNetwork(String network) {
    }

    public void setAdRevenueUnit(String unit) {
    }

    public void setAdRevenuePlacement(String placement) {
    }
}
