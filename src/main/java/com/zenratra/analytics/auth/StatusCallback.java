/*
 * Success-or-failure callback whose failure carries an error description.
 */
package com.zenratra.analytics.auth;

public interface StatusCallback {
    public void onSuccess();

    public void onFailure(String error);
}
