/*
 * Starts a Facebook login with the email and public_profile read permissions and reports the
 * outcome to a StatusCallback. The login result comes back through the hosting Activity. That
 * Activity must forward its onActivityResult here so the shared CallbackManager can dispatch the
 * result to the callback registered in login.
 */
package com.zenratra.analytics.auth;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook 登录帮助类
 *
 */

public class FacebookLoginHelper {

    private static CallbackManager callbackManager;

    public static void login(Activity activity, StatusCallback callback){
        // Each login replaces the shared manager, so only the most recent login's callback
        // receives results forwarded by onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        LoginManager manager = LoginManager.getInstance();
        List<String> permissions = new ArrayList<>(2);
        permissions.add("email");
        permissions.add("public_profile");

        manager.reauthorizeDataAccess(activity);

        manager.logInWithReadPermissions(activity, permissions);

        manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (callback != null){
                    callback.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (callback != null){
                    // Cancellation is reported as a failure with the fixed message "Cancel".
                    callback.onFailure("Cancel");
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (callback != null){
                    callback.onFailure(error.getMessage());
                }
            }
        });

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results that arrive before any login has run are dropped.
        if (callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void logout(){
        LoginManager.getInstance().logOut();
    }

}
