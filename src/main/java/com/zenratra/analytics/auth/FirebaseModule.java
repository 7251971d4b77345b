/*
 * Single entry point that gates Firebase auth, realtime database, Google and Facebook login, and
 * remote config behind feature flags read from the manifest. init must run first: until it finds a
 * non-empty FIREBASE_FUNCTION entry, every flag stays false and each call takes its fallback. Each
 * public method checks its flags, then delegates to a helper inside try/catch, turning a
 * synchronous exception into a logged error plus a callback failure or a false/null return.
 * Asynchronous results reach the callback through the helper itself.
 */
package com.zenratra.analytics.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zenratra.analytics.modle.UserInfo;
import com.zenratra.core.plugin.AppStarter;
import com.zenratra.utils.AppLogger;
import com.zenratra.utils.ManifestUtils;

import java.util.Map;

/**
 * Google Firebase 模块
 *
 */

public class FirebaseModule {

    /**
     * init sets this whenever the manifest entry is non-empty, even if none of its tokens is
     * recognised. Every feature requires it together with its own flag.
     */
    private static boolean enabled;
    private static boolean googleEnabled;
    private static boolean facebookEnabled;
    private static boolean realtimeDbEnabled;
    private static boolean remoteConfigEnabled;

    //检查配置
    public static void init(){
       String funcs = ManifestUtils.getMetaData(AppStarter.application,"FIREBASE_FUNCTION");
       if (TextUtils.isEmpty(funcs)){
          return;
       }

       enabled = true;

       // Comma-separated tokens are matched exactly. "google,realtimedb" enables Google login and
       // the database, but "google, facebook" leaves Facebook off because the second token is "
       // facebook" with a leading space. Unknown tokens are ignored, and repeated calls only ever
       // set flags, never clear them.
       for (String func : funcs.split(",")){
          switch (func){
             case "google":
                 googleEnabled = true;
                 break;
             case "facebook":
                 facebookEnabled = true;
                 break;
             case "realtimedb":
                 realtimeDbEnabled = true;
                 break;
             case "remoteconfigs":
                 remoteConfigEnabled = true;
                 break;
          }
       }

    }

    /**
     * 获取当前用户
     */
    public static UserInfo getCurrentUser(){

        // Null is returned both when the module is off and when the helper throws, so callers
        // cannot tell those cases apart from having no signed-in user.
        if (!enabled){

            AppLogger.logErrorMessage("未集Firebase Auth相關SDK or 未开启该模块的配置");

            return null;
        }

        try{
            return FirebaseAuthHelper.getCurrentUser2();
        }catch (Exception e){
            AppLogger.logException(e);
        }
        return null;
    }

    /**
     * 注销登录
     */
    public static void signOut(){

        if (!enabled){

            AppLogger.logErrorMessage("未集Firebase相關SDK or 未开启该模块的配置");

            return;
        }

        // The three sign-outs share one try, so an exception from the Firebase or Facebook step
        // skips the steps after it. Facebook and Google are signed out only when their flags are
        // set.
        try{
            if (enabled){
                FirebaseAuthHelper.signOut2();
            }
            if (facebookEnabled){
                FacebookLoginHelper.logout();
            }
            if (googleEnabled){
                GoogleLoginHelper.signOut();
            }
        }catch (Exception e){
            AppLogger.logException(e);
        }

    }

    /**
     * 账号注册
     */
    public static void signUp(String email, String password, StatusCallback callback){

        // The failure goes both to the log and to the callback with the same message, and the
        // helper is never reached.
        if (!enabled){
            AppLogger.logErrorMessage("未集Firebase Auth相關SDK or 未开启该模块的配置");
           if (callback != null){
               callback.onFailure("未集Firebase Auth相關SDK or 未开启该模块的配置");
           }
            return;
        }

        try{
            // Only exceptions thrown while starting the request are caught here. A rejected
            // registration arrives later through the helper's completion listener.
            FirebaseAuthHelper.createAccount(email, password, callback);
        }catch (Exception e){
            AppLogger.logException(e);
            if (callback != null){
                callback.onFailure(e.getMessage());
            }
        }

    }

    /**
     * 账号登录
     */
    public static void signIn(String email, String password, StatusCallback callback){

        if (!enabled){
            AppLogger.logErrorMessage("未集Firebase Auth相關SDK or 未开启该模块的配置");
            if (callback != null){
                callback.onFailure("未集Firebase Auth相關SDK or 未开启该模块的配置");
            }
            return;
        }

        try{
            FirebaseAuthHelper.signInWithEmail(email, password, callback);
        }catch (Exception e){
            AppLogger.logException(e);
            if (callback != null){
                callback.onFailure(e.getMessage());
            }
        }
    }

    /**
     * 在 realtime db 中插入或修改该账号下的列表数据
     * @param dataMap
     * @param callback
     * @return 是否可以写入
     */
    public static boolean insertData(Object dataMap, ResultCallback callback){

        // Both the master flag and the database flag are required. onFailure plus a false return
        // signal that nothing was written.
        if (!enabled || !realtimeDbEnabled){
            AppLogger.logErrorMessage("未集成实时数据库相關SDK or 未开启该模块的配置");
            if (callback != null){
                callback.onFailure();
            }
            return false;
        }

        try{
            // The helper's boolean is returned as is, and false also results when the helper
            // throws.
            return FirebaseDataHelper.writeCurrentUserConfigs(dataMap, callback);
        }catch (Exception e){
            AppLogger.logException(e);
            if (callback != null){
                callback.onFailure();
            }
        }

        return false;

    }

    /**
     * 读取该 user 下的所有配置数据
     * @param valueType
     * @param callback
     * @param <T>
     */
    public static <T> void readData( Class<T> valueType, ErrorCallback callback){

        // Read paths report through ErrorCallback codes: 400 when the feature is off and 401 when
        // the helper throws synchronously. Unlike the write paths, the disabled case here is not
        // logged.
        if (!enabled || !realtimeDbEnabled){
            if (callback != null){
                callback.onError(400, "未集实时数据库成相關SDK or 未开启该模块的配置");
            }
            return;
        }

        try{
            FirebaseDataHelper.readCurrentUser(valueType, callback);
        }catch (Exception e){
            AppLogger.logException(e);
            if (callback != null){
                callback.onError(401, e.getMessage());
            }
        }

    }

    /**
     * 读取该 user 的所有配置数据
     * @param callback
     */
    public static void readAllData(ErrorCallback callback){

        if (!enabled || !realtimeDbEnabled){
            if (callback != null){
                callback.onError(400, "未集实时数据库成相關SDK or 未开启该模块的配置");
            }
            return;
        }

        try{
            FirebaseDataHelper.readCurrentUserMap(callback);
        }catch (Exception e){
            AppLogger.logException(e);
            if (callback != null){
                callback.onError(401, e.getMessage());
            }
        }

    }

    /**
     * 更新数据
     * @param input
     * @param key
     * @param updateData
     * @param callback
     */
    public static boolean updateData(String input, String key, Object updateData, ResultCallback callback){

        // Uses the same gate and fallbacks as insertData: onFailure and false when the feature is
        // disabled or when writeConfigs throws.
        if (!enabled || !realtimeDbEnabled){
            AppLogger.logErrorMessage("未集成实时数据库相關SDK or 未开启该模块的配置");
            if (callback != null){
                callback.onFailure();
            }
            return false;
        }

        try{
            return FirebaseDataHelper.writeConfigs(input, key, updateData, callback);
        }catch (Exception e){
            AppLogger.logException(e);
            if (callback != null){
                callback.onFailure();
            }
        }

         return false;

    }

    /**
     * 查询数据
     * @param queryKey
     * @param valueKey
     * @param valueType
     * @param callback
     * @param <T>
     */
    public static <T> void queryData(String queryKey,String valueKey , Class<T> valueType, ErrorCallback callback){


        // Follows the same 400/401 convention as readData, with queryKey and valueKey passed
        // through untouched.
        if (!enabled || !realtimeDbEnabled){
            if (callback != null){
                callback.onError(400, "未集成实时数据库相關SDK or 未开启该模块的配置");
            }
            return;
        }

        try{
            FirebaseDataHelper.readConfigs(queryKey, valueKey, valueType, callback);
        }catch (Exception e){
            AppLogger.logException(e);
            if (callback != null){
                callback.onError(401, e.getMessage());
            }
        }

    }

    /**
     * 按路径和 key 调用 realtime db 的 readConfigsMap
     * @param input
     * @param removeData
     * @param callback
     */
    public static void deleteData(String input, String removeData, ErrorCallback callback){

        if (!enabled || !realtimeDbEnabled){
            if (callback != null){
                callback.onError(400 , "未集成实时数据库相關SDK or 未开启该模块的配置");
            }
            return;
        }

        try{
            // input and removeData are handed to readConfigsMap unchanged, and errors follow the
            // 400/401 convention.
            FirebaseDataHelper.readConfigsMap(input, removeData, callback);
        }catch (Exception e){
            AppLogger.logException(e);
            if (callback != null){
                callback.onError(401, e.getMessage());
            }
        }

    }

    /**
     * 谷歌登录
     */
    public static void googleLogin(Activity activity, StatusCallback callback){

        // Both flags are needed. The GOOGLE_REQUEST_TOKEN check happens later inside
        // GoogleLoginHelper.signIn, which reports its own failure to the callback.
        if (!enabled || !googleEnabled){

            AppLogger.logErrorMessage("未集成Google 登录相關SDK or 未开启该模块的配置");

            if (callback != null){
                callback.onFailure("未集成Google 登录相關SDK or 未开启该模块的配置");
            }

            return;
        }

        try{
            GoogleLoginHelper.signIn(activity, callback);
        }catch (Exception e){
            AppLogger.logException(e);
            if (callback != null){
                callback.onFailure(e.getMessage());
            }
        }

    }

    /**
     * 谷歌登录回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onGoogleResult(int requestCode, int resultCode, Intent data){

        // The hosting Activity can forward every result here, because GoogleLoginHelper ignores
        // request codes other than its own. No callback is invoked when the flags are off.
        if (!enabled || !googleEnabled){
            AppLogger.logErrorMessage("未集成Google 登录相關SDK or 未开启该模块的配置");
            return;
        }

        try{
            GoogleLoginHelper.onActivityResult(requestCode, resultCode, data);
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    /**
     * facebookLogin
     * @param callback
     */
    public static void facebookLogin(Activity activity, StatusCallback callback){

        if (!enabled || !facebookEnabled){

            AppLogger.logErrorMessage("未集成Facebook 登录相關SDK or 未开启该模块的配置");

            if (callback != null){
                callback.onFailure("未集成Facebook 登录相關SDK or 未开启该模块的配置");
            }

            return;
        }

        try{
            FacebookLoginHelper.login(activity, callback);
        }catch (Exception e){
            AppLogger.logException(e);
            if (callback != null){
                callback.onFailure(e.getMessage());
            }
        }
    }

    /**
     * facebook 登录回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onFacebookResult(int requestCode, int resultCode, Intent data){
        // When Facebook is off, the result is dropped without calling any callback.
        if (!enabled || !facebookEnabled){
            AppLogger.logErrorMessage("未集成Facebook 登录相關SDK or 未开启该模块的配置");
            return;
        }

        try{
            FacebookLoginHelper.onActivityResult(requestCode, resultCode, data);
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    /**
     * 设置远程配置的默认值
     * @param map
     */
    public static boolean setRemoteDefaults(Map<String,Object> map){

        // false means either the feature is off or setDefaults threw; otherwise setDefaults' own
        // result is returned.
        if (!enabled || !remoteConfigEnabled){
            AppLogger.logErrorMessage("未集成 RemoteConfigs 相關SDK or 未开启该模块的配置");
            return false;
        }

        try{
            return RemoteConfigManager.getInstance().setDefaults(map);
        }catch (Exception e){
            AppLogger.logException(e);
        }
        return false;
    }

    /**
     * 拉取远程配置
     * @param callback
     */
    public static void fetchRemoteConfig(RemoteConfigManager.FetchCallback callback){
        // A disabled feature and a synchronous exception both end in onFetchFailure with a
        // message. Success arrives through fetchConfigs' own use of the callback.
        if (!enabled || !remoteConfigEnabled){

            if (callback != null){
                callback.onFetchFailure("未集成 RemoteConfigs 相關SDK or 未开启该模块的配置");
            }

            return;
        }

        try{
            RemoteConfigManager.getInstance().fetchConfigs(callback);
        }catch (Exception e){
            AppLogger.logException(e);
            if (callback != null){
                callback.onFetchFailure(e.getMessage());
            }
        }
    }


}
