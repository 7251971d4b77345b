/*
 * Callback that reports a failed operation as a numeric code and message.
 */
package com.zenratra.analytics.auth;

public interface ErrorCallback {
    public void onError(int code, String errMsg);
}
