/*
 * Wraps Firebase email/password account creation and sign-in, sign-out, and reading the signed-in
 * user. The two asynchronous calls turn the Task outcome into StatusCallback.onSuccess, or into
 * onFailure with the exception message. The user read copies fields into a UserInfo.
 */
package com.zenratra.analytics.auth;

import com.zenratra.analytics.modle.UserInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Firebase 身份验证帮助类
 *
 */

public class FirebaseAuthHelper {

    public static void createAccount(String email, String password, StatusCallback callback){

        FirebaseAuth instance = FirebaseAuth.getInstance();

        // A completion listener added without an executor runs on the main thread. When callback
        // is null, the outcome is silently dropped.
        instance.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            if (callback != null){
                                callback.onSuccess();
                            }
                        } else{
                            if (callback != null){
                                // An unsuccessful Task carries the exception whose message is
                                // passed on, and that message may itself be null.
                                callback.onFailure(task.getException().getMessage());
                            }
                        }
                    }
                });

    }

    public static void signInWithEmail(String email, String password, StatusCallback callback){

        FirebaseAuth instance = FirebaseAuth.getInstance();

        instance.signInWithEmailAndPassword(email, password)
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

    public static UserInfo getCurrentUser2(){

        FirebaseAuth instance = FirebaseAuth.getInstance();
        FirebaseUser user = instance.getCurrentUser();
        // With no signed-in user this returns null rather than an empty UserInfo. The copied
        // display name, email and phone number can each be null when the account lacks them.
        if (user == null) return null;
        UserInfo userInfo  = new UserInfo();
        userInfo.uid = user.getUid();
        userInfo.displayName = user.getDisplayName();
        userInfo.email = user.getEmail();
        userInfo.phoneNumber = user.getPhoneNumber();
        return userInfo;

    }

    public static void signOut2(){

        FirebaseAuth instance = FirebaseAuth.getInstance();
        // This clears only the Firebase session; Google and Facebook sessions are handled by their
        // own helpers.
        instance.signOut();

    }

}
