/*
 * Runs Google sign-in and exchanges the resulting ID token for a Firebase credential, reporting
 * the outcome to a StatusCallback. signIn stores the callback and client in static fields and
 * launches the sign-in Activity. The host must pass the result to onActivityResult, which
 * continues into firebaseAuthWithGoogle. A second signIn before the first result arrives replaces
 * the stored callback.
 */
package com.zenratra.analytics.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zenratra.core.plugin.AppStarter;
import com.zenratra.utils.AppLogger;
import com.zenratra.utils.ManifestUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

/**
 * Google 登录
 *
 */

public class GoogleLoginHelper {

    private static GoogleSignInClient client;

    private static StatusCallback callback;

    public static void signIn(Activity activity, StatusCallback callback){

        // The manifest value is requested as the ID token audience. Without it, sign-in fails at
        // once, the sign-in screen is not launched, and the previously stored callback is kept.
        String token = ManifestUtils.getMetaData(AppStarter.application,"GOOGLE_REQUEST_TOKEN");

        if (TextUtils.isEmpty(token)){

            AppLogger.logErrorMessage("GOOGLE_REQUEST_TOKEN had not set in AndroidManifest.xml");
            if (callback != null){
                callback.onFailure("GOOGLE_REQUEST_TOKEN had not set in AndroidManifest.xml");
            }
            return;
        }


        // The callback is stored before launching because the result arrives later, in a separate
        // onActivityResult call.
        GoogleLoginHelper.callback = callback;

        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(token)
                .requestEmail()
                .build();

        // The client is built from the application rather than the Activity and is kept so that
        // signOut can reach it.
        client = GoogleSignIn.getClient(AppStarter.application, options);

        // 登录请求码
        activity.startActivityForResult(client.getSignInIntent(), 9001);

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){

        // 9001 must match the code used in signIn. Any other request code is ignored, so unrelated
        // Activity results can pass through here harmlessly.
        if (requestCode == 9001){

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException when sign-in failed or was cancelled. That failure
                // is reported as the status code, a space, then the message.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                if (callback != null){
                    callback.onFailure(e.getStatusCode() + " " + e.getMessage());
                }
            }

        }

    }

    private static void firebaseAuthWithGoogle(GoogleSignInAccount account) {

        // The account's ID token, obtained through requestIdToken, is what Firebase verifies; no
        // access token is supplied.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()){
                            if (callback != null){
                                callback.onSuccess();
                            }
                        }else {
                            if (callback != null){
                                callback.onFailure(task.getException().getMessage());
                            }
                        }
                    }
                });


    }

    public static void signOut(){
        // This does nothing until signIn has built a client in this process, and the Firebase
        // session is cleared separately.
        if (client != null){
            client.signOut();
        }
    }

}
