// Stand-in for AppLovin MAX's MaxReward (com.applovin:applovin-sdk is not served): no reward details here.
package com.applovin.mediation;

public interface MaxReward {
}
