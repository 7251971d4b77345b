/*
 * Loads the ad routing configuration once per process and answers per-ad-type URL requests from
 * it. init reads the test and debug flags and a cached config map from preferences. Then, on a
 * background thread, it copies bundled assets from ads/ into the download directory and fetches
 * the remote ads.json through FileDownloader. When that finishes, the rules go into RuleConfig,
 * loadState becomes COMPLETED, each callback registered through getUrl gets its ad_<type>_url
 * parameter, and the cache map is written back. loadState and loadRetryCount allow up to five
 * download attempts.
 */
package com.ixtafen.ad.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.ad.core.info.AdConfigCache;
import com.ixtafen.ad.core.info.AdType;
import com.ixtafen.ad.core.info.ValueInfo;
import com.ixtafen.lib.core.CoreConfig;
import com.ixtafen.lib.core.utils.PreferenceTool;
import com.ixtafen.lib.core.utils.ThreadTool;
import com.ixtafen.lib.log.IxtafenLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class IxtafenAdConfig {
    /**
     * Per-key url, urlTest, time and timeTest entries, read from and written to the
     * ixtafen_ad_config_cache preference.
     */
    private static final Map<String, AdConfigCache> cacheMap = new HashMap<>();
    /**
     * Lets init run its body only once, even across threads.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Age limit for the downloaded ads.json. At 0, any file older than the current millisecond is
     * deleted and fetched again.
     */
    private static long cacheTimeMillis = 0;
    /**
     * WAITING until the first request, DOWNLOADING while one is under way, then COMPLETED or
     * FAILED. requestConfig acts only from WAITING or FAILED.
     */
    private static LoadState loadState = LoadState.WAITING;
    private static boolean testMode = false;
    /**
     * Counts download attempts; requestConfig stops after the fifth.
     */
    private static int loadRetryCount = 0;
    private static boolean debugMode = false;
    /**
     * One callback per ad type; a later getUrl for the same type replaces the earlier one.
     */
    private static final Map<String, ConfigCallback> callbacks = new HashMap<>();

    // 从缓存加载配置信息
    private static void loadCachedConfig() {
        // Returns early when entries exist, so a second call does not parse again.
        if (!cacheMap.isEmpty()) {
            // 已经加载过了
            return;
        }
        // 读取本地配置
        String configInfo = PreferenceTool.getString("ixtafen_ad_config_cache", null);
        if (configInfo != null && !configInfo.isEmpty()) {
            // 存在保存的配置，需要解析
            JSONObject rootJson;
            try {
                rootJson = new JSONObject(configInfo);
                Iterator<String> iterator = rootJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // getJSONObject throws for a value that is not an object. The catch then ends
                    // the loop and keeps the entries already added.
                    JSONObject adConfigJson = rootJson.getJSONObject(key);
                    String url = getStringOrNull(adConfigJson, "url");
                    String urlTest = getStringOrNull(adConfigJson, "urlTest");
                    long time = getLongOrDefault(adConfigJson, "time");
                    long timeTest = getLongOrDefault(adConfigJson, "timeTest");
                    AdConfigCache cache = new AdConfigCache(key);
                    cache.url = url;
                    cache.urlTest = urlTest;
                    cache.time = time;
                    cache.timeTest = timeTest;
                    cacheMap.put(key, cache);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void requestConfig() {
        // Five attempts in all, counting the first; a call while DOWNLOADING or COMPLETED does
        // nothing.
        if (loadRetryCount < 5 && (loadState == LoadState.WAITING || loadState == LoadState.FAILED)) {
            // 只有在第一次或者失败的时候可以重试
            loadRetryCount++;
            String appId = CoreConfig.getAppId();
            // Without an app id there is no URL to fetch. Every registered callback gets null and
            // the state becomes FAILED, so a later getUrl can retry until the count runs out.
            if (appId == null || appId.isEmpty()) {
                IxtafenLog.logLibError("IxtafenAd", "IxtafenAppId不能为空");
                loadState = LoadState.FAILED;
                // 返回失败结果
                Map<String, ConfigCallback> tempMap = new HashMap<>(callbacks);
                for (String adType : tempMap.keySet()) {
                    ConfigCallback callback = callbacks.get(adType);
                    if (callback != null) {
                        callback.onConfig(null);
                    }
                }
            } else {
                String url = "https://cdn.example/apps/" + appId + "/ads.json";
                if (debugMode) {
                    IxtafenLog.logLibInfo("IxtafenAd", url);
                }
                FileDownloader downloader = new FileDownloader();
                // The filter deletes the local ads.json, forcing a new download, in test mode,
                // when caching is disabled, for any other URL, or when the file is older than
                // cacheTimeMillis. With setConfigCacheTime(3600) the limit is 3,600,000 ms, so a
                // file written ten minutes (600,000 ms) ago is kept and reported as cached.
                downloader.setCacheFactory((u, file) -> {
                    if (isTest()) {
                        return true;
                    } else if (CoreConfig.isCacheDisabled()) {
                        return true;
                    } else if (!u.endsWith("ads.json")) {
                        return true;
                    } else {
                        return System.currentTimeMillis() - file.lastModified() > cacheTimeMillis;
                    }
                });
                // Set before download, so a getUrl that arrives meanwhile only registers its
                // callback.
                loadState = LoadState.DOWNLOADING;
                downloader.download(url, new FileDownloader.DownloadCallback() {
                    @Override
                    public void onComplete(@NonNull FileDownloader.FileInfo fileInfo, @NonNull FileDownloader.DownloadResult downloadResult) {
                        // A cached result has the same type value as a complete one, so a kept
                        // local file is parsed here like a new download. Progress results match
                        // neither branch and are ignored.
                        if (downloadResult.type == FileDownloader.DownloadResult.TYPE_COMPLETE) {
                            // 下载成功
                            String rules = FileUtil.TextReader.read(fileInfo.filePath);
                            parseRules(rules, testMode);
                            // Set before the callbacks run, so a callback that calls getUrl again
                            // is answered at once.
                            loadState = LoadState.COMPLETED;

                            // 返回结果
                            Map<String, ConfigCallback> tempMap;
                            // The callbacks are copied under the lock, so getUrl can register new
                            // ones while these are being called.
                            synchronized (callbacks) {
                                tempMap = new HashMap<>(callbacks);
                            }
                            for (String adType : tempMap.keySet()) {
                                ValueInfo parameter = RuleConfig.getParameter("ad_" + adType + "_url");
                                if (parameter != null) {
                                    parameter.getString();
                                }
                                ConfigCallback callback = tempMap.get(adType);
                                IxtafenLog.logLibInfo("IxtafenAd", "onDownload:" + callback + "," + parameter);
                                if (callback != null) {
                                    callback.onConfig(parameter);
                                }
                            }
                            IxtafenLog.logLibInfo("IxtafenAd", "解析内推广告路由成功");

                            // 保存一份缓存
                            saveCacheAfterParse();
                        } else if (downloadResult.type == FileDownloader.DownloadResult.TYPE_FAILED) {
                            // 下载失败
                            IxtafenLog.logLibInfo("IxtafenAd", "下载内推广告路由失败" + (downloadResult.error != null ? downloadResult.error.message : null));
                            loadState = LoadState.FAILED;
                            Map<String, ConfigCallback> tempMap;
                            synchronized (callbacks) {
                                tempMap = new HashMap<>(callbacks);
                            }
                            for (String adType : tempMap.keySet()) {
                                ConfigCallback callback = callbacks.get(adType);
                                if (callback != null) {
                                    callback.onConfig(null);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    // 复制一份本地配置
    private static void copyAssetConfigs(Context context) {
        try {
            String[] list = context.getAssets().list("ads");
            if (list != null) {
                for (String path : list) {
                    // Each asset is copied into the download directory under its own name, so a
                    // bundled ads.json lands where FileDownloader looks for the cached config.
                    String cachePath = FileDownloader.getHomePath() + path;
                    // An existing file, such as an earlier download, is not overwritten.
                    if (!FileUtil.exists(cachePath)) {
                        InputStream inputStream = context.getAssets().open("ads/" + path);
                        if (inputStream != null) {
                            FileUtil.copy(inputStream, cachePath);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An IOException skips the remaining assets.
            e.printStackTrace();
        }
    }

    /**
     * Any exception from JSON parsing or RuleConfig.load is logged, not thrown, so the caller
     * still marks the load complete.
     */
    private static void parseRules(@Nullable String rules, boolean test) {
        if (rules != null) {
            try {
                RuleConfig.load(new JSONObject(rules), test);
            } catch (Exception e) {
                IxtafenLog.logLibError("IxtafenAd", "解析内推广告规则配置失败", e);
            }
        } else {
            IxtafenLog.logLibError("IxtafenAd", "空的内推广告规则配置");
        }
    }

    /**
     * Writes every cache entry under the preference key that loadCachedConfig reads; an entry that
     * fails to serialise is left out.
     */
    private synchronized static void saveCache() {
        JSONObject rootObject = new JSONObject();
        for (String key : cacheMap.keySet()) {
            AdConfigCache cacheInfo = cacheMap.get(key);
            if (cacheInfo != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("url", cacheInfo.url);
                    jsonObject.put("urlTest", cacheInfo.urlTest);
                    jsonObject.put("time", cacheInfo.time);
                    jsonObject.put("timeTest", cacheInfo.timeTest);
                    rootObject.put(key, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        PreferenceTool.putString("ixtafen_ad_config_cache", rootObject.toString());
    }

    // 获取推广Url
    public static void getUrl(@AdType String adType, ConfigCallback callback) {
        synchronized (callbacks) {
            callbacks.put(adType, callback);
        }
        // When COMPLETED, the callback is answered at once on the caller's thread. After FAILED,
        // another attempt starts, and its result reaches the callback just stored. While WAITING
        // or DOWNLOADING, the callback waits for the running download.
        if (loadState == LoadState.COMPLETED) {
            // 规则加载完成
            ValueInfo parameter = RuleConfig.getParameter("ad_" + adType + "_url");
            callback.onConfig(parameter);
        } else if (loadState == LoadState.FAILED) {
            // 失败了，需要再重试一次
            requestConfig();
        }
    }

    private static long getLongOrDefault(JSONObject object, String key) {
        // Missing or non-numeric values give 0.
        if (object.has(key)) {
            try {
                return object.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 初始化内推广告配置模块
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // getAndSet lets only the first caller through, even when calls race.
        if (!initialized.getAndSet(true)) {
            CoreConfig.init(context);
            // Must run before copyAssetConfigs, which builds its paths from the home path set
            // here.
            FileDownloader.init(context);

            // 测试模式
            String isTestStr = PreferenceTool.getString("ixtafen_ad_is_test", null);
            if (isTestStr != null) {
                // Boolean.parseBoolean gives true only for true in any letter case; any other
                // stored text turns test mode off.
                testMode = Boolean.parseBoolean(isTestStr);
            }

            // Debug模式
            String isDebugStr = PreferenceTool.getString("ixtafen_ad_is_debug", null);
            if (isDebugStr != null) {
                debugMode = Boolean.parseBoolean(isDebugStr);
            }

            // 本地配置
            loadCachedConfig();

            // Asset copying and the network request run off the calling thread. The copy goes
            // first so a bundled ads.json can be found by the download's cache check.
            ThreadTool.execute(() -> {
                // 复制一份本地配置
                copyAssetConfigs(context);

                // 网络更新配置
                requestConfig();
            });
        }
    }

    public static boolean isDebug() {
        return debugMode;
    }

    // 判断是否是测试模式
    public static boolean isTest() {
        return testMode;
    }

    public static void setConfigCacheTime(int second) {
        // Multiplying by a long keeps large values from overflowing int: 3,000,000 seconds gives
        // 3,000,000,000 ms, past the int maximum. The new limit applies at the next cache check.
        cacheTimeMillis = second * 1000L;
    }

    // 设置Debug模式
    public static void setDebug(boolean debug) {
        debugMode = debug;
    }

    // 设置测试模式
    public static void setTest(boolean b) {
        // Read by the cache filter and passed to rule parsing; while test mode is on, the local
        // ads.json is always fetched anew.
        testMode = b;
    }

    @Nullable
    private static String getStringOrNull(JSONObject object, String key) {
        // Missing keys give null.
        if (object.has(key)) {
            try {
                return object.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Gets the parameter for one ad type, or null when the config could not be loaded or the rules
     * lack that key.
     */
    public interface ConfigCallback {
        void onConfig(@Nullable ValueInfo value);
    }

    private enum LoadState {
        WAITING,
        DOWNLOADING,
        COMPLETED,
        FAILED
    }

    // 解析后保存缓存
    static void saveCacheAfterParse() {
        // Called after each successful parse, so the preference copy matches cacheMap.
        saveCache();
    }
}
