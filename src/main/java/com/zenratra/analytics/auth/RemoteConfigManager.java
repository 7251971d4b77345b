/*
 * Wraps Firebase Remote Config in a lazily created singleton. setDefaults registers default
 * values, records the runtime class of each supplied key, and adds a boolean paid-user flag that
 * defaults to false. fetchConfigs fetches and activates remote values, reads each recorded key
 * with the getter for its type, and returns the map through FetchCallback. If setDefaults never
 * got a non-null map, fetchConfigs returns only the paid-user flag.
 */
package com.zenratra.analytics.auth;

import com.zenratra.utils.AppLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigManager {

    /**
     * Passed to fetch as the cache expiration in seconds; nothing in this class assigns it, so it
     * stays 0.
     */
    private static long lastFetchTime;

    private final String spendUserKey = "is_spend_user_";    // 是否付费用户

    /**
     * Class of each caller-supplied default, filled by setDefaults and used by fetchConfigs to
     * pick a getter; it stays null until setDefaults gets a non-null map.
     */
    private HashMap<String, Class<?>> keyTypes;

    private RemoteConfigManager(){

    }

    public static RemoteConfigManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class.
     */
    private static class SingletonHolder {
        private static final RemoteConfigManager instance = new RemoteConfigManager();
    }

    public interface FetchCallback {
        void onFetchSuccess(Map<String, Object> configs);

        void onFetchFailure(String e);
    }

    public boolean setDefaults(Map<String, Object> defaultConfigs){
        try {
            // A null map is replaced by an empty one and keyTypes is left as it was, so type
            // mappings from an earlier call stay in effect.
            if(null == defaultConfigs) defaultConfigs = new HashMap<>();
            else{
                keyTypes = new HashMap<>();
                for(Map.Entry<String, Object> entry : defaultConfigs.entrySet()){
                    // A null default value throws here, and the catch below logs it and returns
                    // false before anything reaches Remote Config.
                    keyTypes.put(entry.getKey(), entry.getValue().getClass());
                }
            }

            // Added after keyTypes is built, so the flag is in keyTypes only if the caller
            // supplied it. For example, {"level": 3} gives keyTypes {level: Integer} and defaults
            // {level: 3, is_spend_user_: false}. The caller's map is modified.
            if(!defaultConfigs.containsKey(spendUserKey))
                defaultConfigs.put(spendUserKey, false);

            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // Developer mode follows the debug logging flag.
            FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(AppLogger.isDebugEnabled())  // 是否为开发模式
                    .build();
            remoteConfig.setConfigSettings(remoteConfigSettings);
            remoteConfig.setDefaults(defaultConfigs);
            return true;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;
    }

    public void fetchConfigs(final FetchCallback callback){
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.fetch(lastFetchTime).addOnCompleteListener(
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Activated before reading, so the getters below return the fetched
                            // values.
                            remoteConfig.activateFetched();

                            Map<String, Object> resultMap = new HashMap<>();
                            if(null != keyTypes){
                                for(Map.Entry<String, Class<?>> entry : keyTypes.entrySet()){
                                    String configKey = entry.getKey();
                                    Class<?> type = entry.getValue();
                                    // Types are matched by simple name. Integer is widened through
                                    // getLong and Float through getDouble, so a default of 3 comes
                                    // back as a Long. Any other type is logged and left out of the
                                    // map.
                                    if(String.class.getSimpleName().equals(type.getSimpleName())){
                                        resultMap.put(configKey, remoteConfig.getString(configKey));
                                    }else if(Boolean.class.getSimpleName().equals(type.getSimpleName())){
                                        resultMap.put(configKey, remoteConfig.getBoolean(configKey));
                                    }else if(Long.class.getSimpleName().equals(type.getSimpleName()) || Integer.class.getSimpleName().equals(type.getSimpleName())){
                                        resultMap.put(configKey, remoteConfig.getLong(configKey));
                                    }else if(Double.class.getSimpleName().equals(type.getSimpleName()) || Float.class.getSimpleName().equals(type.getSimpleName())){
                                        resultMap.put(configKey, remoteConfig.getDouble(configKey));
                                    } else {
                                        AppLogger.logErrorMessage("Get Firebase RemoteCofigs Fail, " + configKey + "'s Class type is not 'String、Boolean、Long or Double'");
                                    }
                                }
                            }

                            // Puts the paid-user flag in every successful result, even when
                            // setDefaults never ran or the caller did not list it.
                            if(null == keyTypes || !keyTypes.containsKey(spendUserKey)){
                                resultMap.put(spendUserKey, remoteConfig.getBoolean(spendUserKey));
                            }

                            if(null != callback) callback.onFetchSuccess(resultMap);
                        } else {
                            if(null != callback) callback.onFetchFailure("Get Firebase RemoteCofigs Fail, " + task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

}
