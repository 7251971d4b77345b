/*
 * Static helpers that read and write configuration objects in the Firebase Realtime Database at a
 * nodeKey/subKey path. The current-user variants take the signed-in FirebaseAuth user's uid as
 * subKey under the "users" node, then delegate to writeConfigs, readConfigs or readConfigsMap. A
 * write reports its outcome asynchronously through ResultCallback. A read by the current user that
 * fails because nobody is signed in reports code 202 through ErrorCallback. No state is kept
 * between calls.
 */
package com.zenratra.analytics.auth;

import android.text.TextUtils;

import com.zenratra.core.plugin.AppStarter;
import com.zenratra.utils.AppLogger;
import com.zenratra.utils.DeviceInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class FirebaseDataHelper {

    // 写入当前用户的配置
    public static boolean writeCurrentUserConfigs(final Object configs, final ResultCallback callback){
        // Without a signed-in user that has a non-empty uid there is no path to write to, so the
        // callback fails at once and false is returned.
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(null == user || TextUtils.isEmpty(user.getUid())){
            if(AppLogger.isDebugEnabled()) AppLogger.logErrorMessage("Firebase writeCurrentUserConfigs error, user not sign in");
            if(null != callback) callback.onFailure();
            return false;
        }

        // True here only means the write was started; onFailure can still follow when the task
        // completes unsuccessfully.
        return writeConfigs("users", user.getUid(), configs, callback);
    }

    // 读取当前用户的配置
    public static <T> void readCurrentUser(Class<T> configClass, final ErrorCallback callback){
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(null == user || TextUtils.isEmpty(user.getUid())){
            // Code 202 marks the not-signed-in case, and readCurrentUserMap reports it the same
            // way.
            if(null != callback) callback.onError(202, "current user not sign in");
            return;
        }

        FirebaseDataHelper.readConfigs("users", user.getUid(), configClass, callback);
    }

    public static <T> void readCurrentUserMap(final ErrorCallback callback){
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(null == user || TextUtils.isEmpty(user.getUid())){
            if(null != callback) callback.onError(202, "current user not sign in");
            return;
        }

        FirebaseDataHelper.readConfigsMap("users", user.getUid(), callback);
    }

    // 写入配置
    public static boolean writeConfigs(String nodeKey, String subKey, final Object configs, final ResultCallback callback){
        // Network is checked first, so an offline call fails even with valid parameters; the
        // callback fires synchronously before false is returned.
        if(!DeviceInfo.isNetworkAvailable(AppStarter.application)){
            if(AppLogger.isDebugEnabled()) AppLogger.logErrorMessage("Firebase writeConfigs error, network is unavailable");
            if(null != callback) callback.onFailure();
            return false;
        }

        // Empty keys leave no usable path and a null value leaves nothing to store, so both fail
        // the same way as the offline case.
        if(TextUtils.isEmpty(nodeKey) || TextUtils.isEmpty(subKey) || null == configs){
            if(AppLogger.isDebugEnabled()) AppLogger.logErrorMessage("Firebase writeConfigs error, method params is null");
            if(null != callback) callback.onFailure();
            return false;
        }

        try {
            // setValue replaces whatever is stored at nodeKey/subKey; the listener turns task
            // success into onSuccess and any other outcome into onFailure.
            FirebaseDatabase.getInstance().getReference(nodeKey)
                    .child(subKey)
                    .setValue(configs)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {

                        @Override
                        public void onComplete(Task<Void> task) {
                            if(task.isSuccessful()){
                                if(null != callback) callback.onSuccess();
                            }else{
                                if(null != callback) callback.onFailure();
                            }
                        }
                    });
            return true;
        }catch (Exception e){
            // A synchronous exception while building the reference or starting the write is logged
            // and reported as failure, and the method returns false.
            AppLogger.logException(e);
            if(null != callback) callback.onFailure();
        }
        return false;
    }

    // 读取配置
    public static <T> void readConfigs(String nodeKey, String subKey, final Class<T> configClass, final ErrorCallback callback){
        // Requests a single read of nodeKey/subKey; a single-value listener gets one snapshot or
        // one cancellation and then detaches.
        FirebaseDatabase.getInstance().getReference(nodeKey)
                .child(subKey)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    public static void readConfigsMap(String nodeKey, String subKey, final ErrorCallback callback){
        // Same one-time read of nodeKey/subKey as readConfigs, without a target class.
        FirebaseDatabase.getInstance().getReference(nodeKey)
                .child(subKey)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }




}
