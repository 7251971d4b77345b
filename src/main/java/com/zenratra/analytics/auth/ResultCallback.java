/*
 * Callback that reports only whether an operation succeeded or failed.
 */
package com.zenratra.analytics.auth;

public interface ResultCallback {
    public void onSuccess();

    public void onFailure();
}
