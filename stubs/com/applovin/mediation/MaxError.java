// Stand-in for AppLovin MAX's MaxError (com.applovin:applovin-sdk is not served).
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
