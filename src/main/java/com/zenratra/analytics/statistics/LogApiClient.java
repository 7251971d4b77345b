/*
 * Uploads log groups to an SLS project through a lazily built LOGClient and saves them to the
 * SDK's local database whenever they cannot be sent. sendLog wraps one log in a group and posts
 * it; if there is no client yet, the group is cached and initClient starts building one.
 * initClient first tries the token stored under LOG_TOKEN and otherwise requests a signed token
 * over HTTP, whose asynchronous response re-enters initClientWithToken. The initializing and
 * tokenRequesting flags guard against overlapping initializations and token requests. A
 * LogCacheManager started with the first client resends cached groups, and an unauthorized error
 * triggers a new token request.
 */
package com.zenratra.analytics.statistics;

import android.text.TextUtils;

import app.messages.ShortProto;

import com.aliyun.sls.android.sdk.ClientConfiguration;
import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.LogEntity;
import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.SLSDatabaseManager;
import com.aliyun.sls.android.sdk.SLSLog;
import com.aliyun.sls.android.sdk.core.auth.StsTokenCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.model.Log;
import com.aliyun.sls.android.sdk.model.LogGroup;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;
import com.zenratra.analytics.modle.TokenResponse;
import com.zenratra.analytics.utils.Md5Util;
import com.zenratra.analytics.utils.SharedStore;
import com.zenratra.core.plugin.AppConfig;
import com.zenratra.core.plugin.AppStarter;
import com.zenratra.core.plugin.ConfigManager;
import com.zenratra.utils.AppLogger;
import com.zenratra.utils.ManifestUtils;
import com.zenratra.utils.http.HttpCallback;
import com.zenratra.utils.http.HttpRequest;
import com.zenratra.utils.http.HttpRequests;
import com.zenratra.utils.http.HttpResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class LogApiClient {

    /**
     * Null until a token with both keys arrives; postLogGroup treats null as not initialized and
     * caches the group instead of sending it.
     */
    private LOGClient client = null;
    /**
     * Created and started only together with the first client; the null check in
     * initClientWithToken stops later re-initializations from starting a second flush timer.
     */
    private LogCacheManager cacheManager;
    private String topic = "exampleco";
    private String source = "android";
    private String project = "example-loghub";
    /**
     * Also saved with each cached entry, and LogCacheManager resends only entries whose endpoint
     * equals its client's endpoint.
     */
    private String endPoint = "ap-southeast-1.log.aliyuncs.com";
    /**
     * Set from the test-device check; when it is true and debug logging is on, each outgoing group
     * is logged as JSON.
     */
    private boolean debugEnabled = false;
    /**
     * True from the moment initClient decides to build a client until that attempt succeeds or
     * reaches a failure path that resets it; while it is true, initClient returns at once.
     */
    private boolean initializing = false;

    long tokenRequestTime = 0;
    /**
     * Set just before the HTTP call and cleared in both callbacks, so requestToken ignores calls
     * while a request is in flight.
     */
    boolean tokenRequesting = false;

    TimeZone utcZone;
    SimpleDateFormat isoDateFormat;

    private LogApiClient() {
        // init project.
        String projectBaseOnProfile = ManifestUtils.getMetaData(AppStarter.application, "LOG_PROJECT");
        // An empty or missing LOG_PROJECT manifest value keeps the default project.
        if (!TextUtils.isEmpty(projectBaseOnProfile)) {
            project = projectBaseOnProfile;
        }

        // init isoDateFormat
        utcZone = TimeZone.getTimeZone("UTC");
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        isoDateFormat.setTimeZone(utcZone);

        // init debugEnabled
        debugEnabled = ConfigManager.getInstance().isTestDevice(AppStarter.application);
    }

    public static LogApiClient getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class defers construction, and with it the manifest and config reads, until the
     * first getInstance call; class initialization makes that single construction thread-safe.
     */
    static class InstanceHolder {
        static LogApiClient instance = new LogApiClient();
    }

    /**
     * init client with the cached token, or request a token if none is cached
     */
    private synchronized void initClient() {
        // Both checks run under the instance lock: if an attempt is in progress or a client
        // already exists, there is nothing to do.
        if (initializing)
            return;
        if (client == null) {
            initializing = true;
        } else {
            return;
        }

        if (AppLogger.isDebugEnabled()) {
            AppLogger.logInfo("Statistics LogApiClient start init");
        }

        try {
            // if has cached token, use the token
            Object cacheObj = SharedStore.getValue("LOG_TOKEN");
            // A stored value of another type throws ClassCastException here, and the catch then
            // clears initializing so a later send can retry.
            TokenResponse tokenResponse = cacheObj == null ? null : (TokenResponse) cacheObj;
            initClientWithToken(tokenResponse);
        } catch (Exception e) {
            AppLogger.logErrorMessage("Statistics LogApiClient [init]" + e.getLocalizedMessage());
            initializing = false;
        }
    }

    private synchronized void requestToken() {
        if (tokenRequesting)
            return;
        if (AppLogger.isDebugEnabled())
            AppLogger.logInfo("Statistics LogApiClient [getToken]");

        tokenRequestTime = System.currentTimeMillis();
        String appKey = getAppKey();
        // Without an app key no request can be signed; clearing initializing lets a later send
        // retry, for example after AppConfig.appKey has been set.
        if (TextUtils.isEmpty(appKey)) {
            if (AppLogger.isDebugEnabled())
                AppLogger.logInfo("Statistics LogApiClient appkey is null!");
            initializing = false;
            return;
        }
        String nonce = UUID.randomUUID().toString();
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The signature is the MD5 of "nonce&timestamp&appKey", with the timestamp in seconds;
        // 1700000000123 ms gives "1700000000".
        String sn = Md5Util.md5(nonce + "&" + timestamp + "&" + appKey);
        // The nonce, timestamp and signature go in headers, while the app key itself goes in the
        // query string.
        Map<String, String> headers = new HashMap<>();
        headers.put("x-auth-nonce", nonce);
        headers.put("x-auth-ts", timestamp);
        headers.put("x-auth-sn", sn);

        // Set before the asynchronous call, so a second requestToken made before a callback
        // arrives returns early.
        tokenRequesting = true;
        HttpRequests.postWithHeaders("https://cert.example/getcert_v2?appkey=" + appKey, headers, "", new HttpCallback() {
            @Override
            public void onFailure(HttpRequest httpRequest, IOException e) {
                AppLogger.logErrorMessage("Statistics LogApiClient [getToken] Failed, " + e.getLocalizedMessage());
                initializing = false;
                tokenRequesting = false;
            }

            @Override
            public void onResponse(HttpResponse httpResponse) {
                // Cleared before parsing, so a malformed body still allows a later request.
                tokenRequesting = false;
                try {
                    // Only the first two values of the response are used, as access key and
                    // secret; no security token is set on this TokenResponse.
                    ShortProto.ShortMessage shortMessage = ShortProto.ShortMessage.fromBytes(httpResponse.body);
                    TokenResponse token = new TokenResponse();
                    token.setAccessKeyId(shortMessage.getFirstValue());
                    token.setSecretKeyId(shortMessage.getSecondValue());
                    if (AppLogger.isDebugEnabled())
                        AppLogger.logInfo("Statistics LogApiClient [getToken] response received");

                    // Runs from the HTTP callback rather than under the synchronized initClient,
                    // and on success it also persists the token.
                    initClientWithToken(token);
                } catch (Exception e) {
                    AppLogger.logErrorMessage("Statistics LogApiClient [getToken] error, " + e.getLocalizedMessage());
                    // Dropping the client on any parse or build error sends later calls through
                    // the cache-and-initialize path again.
                    client = null;
                    initializing = false;
                }
            }
        });
    }

    private void initClientWithToken(TokenResponse tokenResponse) {
        // A missing token or an empty access key triggers a network request; initializing stays
        // true until that request's callbacks finish, so initClient does nothing in the meantime.
        if (tokenResponse == null || TextUtils.isEmpty(tokenResponse.getAccessKeyId())) {
            if (AppLogger.isDebugEnabled())
                AppLogger.logInfo("Statistics LogApiClient local has't token, start request a token");
            requestToken();
            return;
        } else {
            String accessKeyId = tokenResponse.getAccessKeyId();
            String secretKeyId = tokenResponse.getSecretKeyId();
            String securityToken = tokenResponse.getSecurityToken();

            // The access key is already known to be non-empty here, so this branch rejects an
            // empty secret; the token is not stored and initializing is cleared for a later retry.
            if (TextUtils.isEmpty(accessKeyId) || TextUtils.isEmpty(secretKeyId)) {
                if (AppLogger.isDebugEnabled())
                    AppLogger.logInfo("Statistics LogApiClient initing failed, accessKeyId empty: " + TextUtils.isEmpty(accessKeyId) + "; secretKeyId empty: " + TextUtils.isEmpty(secretKeyId) +
                            "; securityToken empty: " + TextUtils.isEmpty(securityToken));
                initializing = false;
                return;
            }

            // Only a token that passed both checks is persisted, so the next process start can
            // build the client without a request.
            SharedStore.putValue("LOG_TOKEN", tokenResponse);
            // Timeouts are 15 s each, with up to 5 concurrent requests and 2 retries; SDK caching
            // is off because failed groups go to saveToCache instead.
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000);
            conf.setSocketTimeout(15 * 1000);
            conf.setMaxConcurrentRequest(5);
            conf.setMaxErrorRetry(2);
            conf.setCachable(false);
            conf.setConnectType(ClientConfiguration.NetworkPolicy.WWAN_OR_WIFI);
            if (AppLogger.isDebugEnabled()) {
                SLSLog.enableLog();
            } else {
                SLSLog.disableLog();
            }
            StsTokenCredentialProvider credentialProvider = new StsTokenCredentialProvider(accessKeyId, secretKeyId, securityToken);

            // Replaces any earlier client, for example after an unauthorized error has led to a
            // token refresh.
            client = new LOGClient(AppStarter.application, endPoint, credentialProvider, conf);
            // The first client is handed to the manager; a later client is not passed on to the
            // existing manager.
            if (cacheManager == null) {
                cacheManager = new LogCacheManager(client);
                cacheManager.start();
            }
            if (AppLogger.isDebugEnabled()) {
                AppLogger.logInfo("Statistics LogApiClient end init");
            }
        }
        initializing = false;
    }

    /**
     * Each call posts a single log in its own group tagged with the fixed topic and source; the
     * log store is the token passed in by EventTracker.
     */
    public void sendLog(String logStore, Log log) {
        LogGroup logGroup = new LogGroup(topic, source);
        logGroup.PutLog(log);
        postLogGroup(logGroup, logStore);
    }

    /**
     * post log group List
     */
    private void postLogGroup(final LogGroup logGroup, final String logStore) {
        // Topic and source are non-empty constants, so in practice only a null client takes this
        // branch. The group is cached before initClient is called so it is not lost, and
        // LogCacheManager resends it later rather than this call.
        if (client == null || TextUtils.isEmpty(topic) || TextUtils.isEmpty(source)) {
            if (AppLogger.isDebugEnabled())
                AppLogger.logInfo("Statistics LogApiClient not initing");
            saveToCache(logGroup, logStore);
            initClient();
            return;
        }

        if (debugEnabled) {
            if (AppLogger.isDebugEnabled()) {
                AppLogger.logInfo("Statistics LogApiClient sendToAli jsonContent => " + logGroup.LogGroupToJsonString() + "\nlogStoreName=" + logStore);
            }
        }
        // The project comes from the constructor, either the manifest value or the default.
        PostLogRequest putRequest = new PostLogRequest(project, logStore, logGroup);
        try {
            // The post is asynchronous; the callbacks below decide later whether the group is
            // cached.
            client.asyncPostLog(putRequest, new CompletedCallback<PostLogRequest, PostLogResult>() {
                @Override
                public void onSuccess(PostLogRequest request, PostLogResult result) {
                    handleSuccess(request, result);
                }

                @Override
                public void onFailure(PostLogRequest request, LogException exception) {
                    handleFailure(request, exception);
                }

                public void handleSuccess(PostLogRequest request, PostLogResult result) {
                    if (AppLogger.isDebugEnabled())
                        AppLogger.logInfo("Statistics LogApiClient sendToAli onSuccess => " + logStore);
                }

                public void handleFailure(PostLogRequest failedRequest, LogException exception) {
                    if (AppLogger.isDebugEnabled()) {
                        AppLogger.logInfo("Statistics LogApiClient sendToAli onFailure => " + logStore +
                                "\nResponseCode: " + exception.responseCode + "\n" +
                                "ErrorCode: " + exception.getErrorCode());
                    }
                    // verify user device time error.
                    if ("requesttimeexpired".equals(exception.getErrorCode().toLowerCase()) ||
                            "requesttimetooskewed".equals(exception.getErrorCode().toLowerCase())) {
                        // logs rejected for the device clock are not cached
                    } else {
                        // Every other error, including unauthorized, caches the group so the flush
                        // timer can resend it.
                        saveToCache(logGroup, logStore);
                    }
                    // verify user token, re request
                    if ("unauthorized".equals(exception.getErrorCode().toLowerCase())) {
                        // The new token replaces the client through initClientWithToken; the
                        // failed group has already been cached above.
                        requestToken();
                    }
                }
            });

        } catch (Exception e) {
            // A synchronous failure while submitting the request also caches the group.
            AppLogger.logErrorMessage("Statistics LogApiClient send Exception: " + e.getLocalizedMessage() + "\n" + e.getMessage());
            saveToCache(logGroup, logStore);
        }
    }

    /**
     * The entry records the endpoint, project and store so that LogCacheManager can rebuild the
     * request, and the save time in milliseconds; a failure here is only logged, and the group is
     * then lost.
     */
    private void saveToCache(LogGroup logGroup, String logStore) {
        try {
            LogEntity logEntity = new LogEntity();
            logEntity.setEndPoint(endPoint);
            logEntity.setJsonString(logGroup.LogGroupToJsonString());
            logEntity.setStore(logStore);
            logEntity.setProject(project);
            Date date = new Date();
            logEntity.setTimestamp(new Long(date.getTime()));
            SLSDatabaseManager.getInstance().insertRecordIntoDB(logEntity);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Reads APP_KEY from the manifest only while AppConfig.appKey is empty and stores it there so
     * later calls skip the lookup; the result can still be empty.
     */
    private String getAppKey() {
        if (TextUtils.isEmpty(AppConfig.appKey)) {
            AppConfig.appKey = ManifestUtils.getMetaData(AppStarter.application, "APP_KEY");
        }
        return AppConfig.appKey;
    }
}
