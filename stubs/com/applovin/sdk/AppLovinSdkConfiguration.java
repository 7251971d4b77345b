// Stand-in for AppLovin's SDK configuration (com.applovin:applovin-sdk is not served): carries nothing here.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
