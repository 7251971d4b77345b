/*
 * Shows an in-house card ad dialog driven by a JSON config that is fetched remotely or, failing
 * that, read from a bundled asset. init runs one-time setup, then asks IxtafenAdConfig for the
 * "card" value, downloads the file it names and hands the text to parseConfig, which publishes the
 * shared static config. hasAd and showCard read that config. Scene-triggered shows also pass
 * checkShowLimits, which uses the last-show time and session counter that showCard updates after
 * each dialog. Events go through reportAdEvent, and TrackingListener wraps caller listeners so
 * each dialog event is reported before it is forwarded.
 */
package com.ixtafen.ad.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.ad.card.dialog.AdCardDialog;
import com.ixtafen.ad.card.info.AdInfo;
import com.ixtafen.ad.card.info.ConfigInfo;
import com.ixtafen.ad.card.listener.OnNativeAdCardListener;
import com.ixtafen.ad.core.DebugLogger;
import com.ixtafen.ad.core.IxtafenAdConfig;
import com.ixtafen.ad.core.FileDownloader;
import com.ixtafen.ad.core.FileHelper;
import com.ixtafen.ad.core.LocaleHelper;
import com.ixtafen.ad.core.info.ValueInfo;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.util.GsonHolder;
import com.ixtafen.lib.core.util.ThreadPool;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.lib.message.IxtafenMessage;
import com.ixtafen.lib.message.MessageBus;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class IxtafenAdCard {
    /**
     * Assigned only at the end of a successful parseConfig, so it stays null until some config has
     * parsed.
     */
    private static ConfigInfo config;
    /**
     * Taken from the remote value info and sent with events only when non-empty.
     */
    private static String abTest;

    /**
     * Shared downloader that parseConfig uses to pre-cache media for the highest-weighted ads.
     */
    private static final FileDownloader downloader = new FileDownloader();

    /**
     * Resolved once at class load; when false, reportAdEvent and initYFDataAgent return without
     * doing anything.
     */
    private static final boolean hasYfDataAgent = classExists("com.zenratra.sdk.dataacqu.YFDataAgent");
    private static final boolean hasConsole = classExists("com.ixtafen.lib.console.IxtafenConsole");

    /**
     * Guarded by synchronizing on the map itself; reportAdEvent copies it for each event.
     */
    private static final Map<String, Object> globalVariables = new HashMap<>();
    /**
     * Set true only when the remote config parses, not when the bundled asset loads, so init keeps
     * retrying the remote fetch while it is false.
     */
    public static boolean isConfigSuccess = false;

    /**
     * Zero means no card has been shown yet, which checkShowLimits treats as the cooldown having
     * passed.
     */
    private static long lastShowTime = 0;
    /**
     * Starts at 0 and is compared with maxShow in checkShowLimits.
     */
    private static int sessionShowCount = 0;
    private static int totalShowCount = 0;

    /**
     * getAndSet makes the one-time setup in init run for only the first caller, even across
     * threads.
     */
    private static final AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * Used to return hasAd results to the main thread after the asset is read on a pool thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only ClassNotFoundException yields false; other errors from loading the class propagate.
     */
    private static boolean classExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Does nothing once any config is parsed, so the bundled asset never replaces a remote config;
     * on IOException the stack trace is printed and config stays as it was.
     */
    private static void loadFallbackConfig(Context context) {
        try {
            if (config != null) {
                return;
            }
            parseConfig(context, FileHelper.Reader.readStream(context.getAssets().open("ixtafen_ad_card_config.json")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void registerConsoleSwitches() {
        if (hasConsole) {
            // The switches are registered only when the console library is present, each with an
            // empty callback.
            IxtafenConsole.registerSwitch("内推卡片广告测试模式", new SwitchCallback() {});
            IxtafenConsole.registerSwitch("内推卡片广告详细日志", new SwitchCallback() {});
        }
    }

    public static void destroy() {
        // Only broadcasts a message; the static config, counters and flags here are not reset.
        MessageBus.send(new IxtafenMessage("IxtafenAdCard", "destroy"));
    }

    private static void reportAdEvent(Context context, String eventName, boolean hasAd, @Nullable AdInfo adInfo) {
        if (!hasYfDataAgent) {
            return;
        }
        Map<String, Object> eventParams;
        // The copy is taken under the lock so the puts below change only this event's map and do
        // not race with setGlobalVariable.
        synchronized (globalVariables) {
            eventParams = new HashMap<>(globalVariables);
        }
        
        // These fixed keys overwrite any global variable stored under the same name.
        eventParams.put("ad_type", "ew_card");
        eventParams.put("app_id", IxtafenCore.getIxtafenAppId());
        if (abTest != null && !abTest.isEmpty()) {
            eventParams.put("abtest", abTest);
        }

        // ad_call gets only a has_ad/no_ad flag, ad_show and ad_click get ad fields, and other
        // events such as ad_cancel carry only the common fields; for example onShow passes a null
        // adInfo, so its ad_show is sent with ad_id "card".
        if (eventName.equals("ad_call")) {
            eventParams.put("flags", hasAd ? "has_ad" : "no_ad");
        } else if (eventName.equals("ad_show") || eventName.equals("ad_click")) {
            if (adInfo != null) {
                eventParams.put("ad_id", adInfo.adId);
                eventParams.put("ad_material_type", adInfo.ad_material_type);
                // Any material type containing "local" is reported with material id "local"
                // instead of its file id.
                if (adInfo.ad_material_type.contains("local")) {
                    eventParams.put("ad_material_id", "local");
                } else {
                    eventParams.put("ad_material_id", adInfo.ad_material_id);
                }
                eventParams.put("ad_group_id", adInfo.ad_group_id);
            } else {
                eventParams.put("ad_id", "card");
            }
        }
        YFDataTracker.logEvent(eventName, eventParams);
    }

    /**
     * Returns true whatever happens, because the decision is made later in the hasAd callback;
     * isDirect skips checkShowLimits, which is why the direct show overloads pass scene id -1.
     */
    private static boolean showCard(Context context, boolean isDirect, int sceneId, OnNativeAdCardListener l) {
        hasAd(context, b -> {
            IxtafenLog.logLibInfo("IxtafenAdCard", "hasAd=" + b);
            if (b && (isDirect || checkShowLimits(sceneId))) {// 是否返回有广告
                reportAdEvent(context, "ad_call", true, null);
                AdCardDialog cardDialog = new AdCardDialog(context, config);
                cardDialog.setListener(new TrackingListener(context, l));
                cardDialog.show();
                // Recorded only after the dialog is shown, so the next scene-triggered call sees
                // the new cooldown start and session count.
                lastShowTime = System.currentTimeMillis();
                totalShowCount++;
                sessionShowCount++;
            } else {
                reportAdEvent(context, "ad_call", false, null);
            }
        });
        return true;
    }

    public static boolean getSaveInstanceShowing() {
        return AdCardDialog.saveInstanceShowing;
    }

    /**
     * Builds a fresh ConfigInfo and assigns the static field only after every entry has parsed, so
     * a missing required key throws, returns false and leaves any earlier config in place.
     */
    private static boolean parseConfig(Context context, @Nullable String data) {
        if (data == null) {
            IxtafenLog.logLibError("IxtafenAdCard", "配置为null");
            return false;
        }
        try {
            JSONObject json = new JSONObject(data);
            String title = LocaleHelper.getText(json.getJSONObject("title"));
            String button = LocaleHelper.getText(json.getJSONObject("button"));
            int cdTime = json.getInt("cdTime");
            boolean isOpen = json.getBoolean("isOpen");
            int offset = json.getInt("offset");
            int maxShow = json.getInt("maxShow");
            int loopCount = json.getInt("loopCount");
            int closeStartDelay = json.getInt("closeStartDelay");
            ConfigInfo config = new ConfigInfo();
            config.isOpen = isOpen;
            config.title = title;
            config.cdTime = cdTime;
            config.offset = offset;
            config.maxShow = maxShow;
            config.loopCount = loopCount;
            config.closeStartDelay = closeStartDelay;

            JSONArray configs = json.getJSONArray("configs");
            int length = configs.length();
            // An entry is skipped when its pkg is missing or empty or when no target locale
            // matches.
            for (int i = 0; i < length; i++) {
                JSONObject itemConfig = configs.getJSONObject(i);
                int weight = itemConfig.getInt("weight");// 权重优先
                String adId = itemConfig.getString("ad_id");
                String link = null;
                if (itemConfig.has("link")) {
                    link = itemConfig.getString("link");
                    String creative = IxtafenCore.getAttribution().getCreative();
                    // When the attribution has a creative and the link is a tracker link already
                    // holding a query string, the creative is appended; a link ending "?a=1" with
                    // creative X becomes "?a=1&creative=X".
                    if (creative != null && !creative.isEmpty() && link.startsWith("https://app.adjust.com") && link.contains("?")) {
                        link += "&creative=" + creative;
                    }
                }
                String pkg = null;
                if (itemConfig.has("pkg")) {
                    pkg = itemConfig.getString("pkg");
                }
                if (pkg == null || pkg.isEmpty()) {
                    continue;// 无包名直接跳过
                }
                // 寻找合适语言访问
                JSONObject locales = itemConfig.getJSONObject("locales");
                // May be null, in which case defHash is left unset.
                JSONObject defLocale = LocaleHelper.getDefaultLocale(locales);// 保底语言
                JSONObject targetLocale = LocaleHelper.getTargetLocale(locales);
                if (targetLocale == null) {
                    continue;
                }

                String caption = targetLocale.getString("caption");
                String alternativeText = targetLocale.getString("alternativeText");
                String mime = targetLocale.getString("mime");
                String url = targetLocale.getString("url");
                String button_i;
                String title_i;
                AdInfo info = new AdInfo();
                info.adId = adId;
                info.url = url;
                info.ad_group_id = itemConfig.getString("adgroup_id");// 广告组ID
                // The entry-level file_id is read before optString runs, so every entry needs
                // file_id even when its locale supplies one.
                info.ad_material_id = targetLocale.optString("file_id", itemConfig.getString("file_id"));// 广告素材ID
                info.adType = itemConfig.getString("ad_type");
                info.caption = caption;
                info.desc = alternativeText;
                info.pkg = pkg;
                info.link = link;
                info.weight = weight;
                info.mime = mime;
                info.hash = targetLocale.getString("hash");
                if (defLocale != null)
                    info.defHash = defLocale.getString("hash");
                if (itemConfig.has("localFirst"))
                    info.localFirst = itemConfig.getBoolean("localFirst");

                // Any mime containing "image" makes an image ad; all others are video ads, with
                // previewUrl, else thumbnail, as the still image when present.
                if (mime.contains("image")) {
                    info.img = url;
                    info.type = 1;// 图片广告
                } else {
                    info.video = url;
                    info.type = 0;// 视频广告
                    if (targetLocale.has("previewUrl")) {
                        info.img = targetLocale.getString("previewUrl");
                    } else if (targetLocale.has("thumbnail")) {
                        info.img = targetLocale.getString("thumbnail");
                    }
                }

                // Per-locale button and title text override the config-wide defaults parsed above.
                if (targetLocale.has("button")) {
                    button_i = targetLocale.getString("button");
                } else {
                    button_i = button;// 使用默认
                }
                if (targetLocale.has("title")) {
                    title_i = targetLocale.getString("title");
                } else {
                    title_i = title;// 使用默认
                }
                info.button = button_i;
                info.title = title_i;
                config.addAdInfo(context, info);
            }
            // Sorts by descending weight, so weights 5, 10, 1 become 10, 5, 1; Collections.sort is
            // stable, so equal weights keep the order they were added in.
            Collections.sort(config.adList, new Comparator<AdInfo>() {// 按权重排序
                @Override
                public int compare(AdInfo o1, AdInfo o2) {
                    return Integer.compare(o2.weight, o1.weight);
                }
            });
            // 预备主要首选网址
            int tasks = 2;// 最多下载前2个配置广告缓存
            // Pre-downloads at most the first two URLs after sorting; with a single ad only index
            // 0 is fetched.
            for (int i = 0; i < tasks; i++) {
                if (i < config.adList.size()) {
                    downloader.download(config.adList.get(i).url);
                }
            }

            IxtafenAdCard.config = config;
            if (IxtafenCore.isDebug()) {
                DebugLogger.log("IxtafenAdCard", "解析配置成功:" + GsonHolder.getGson().toJson(IxtafenAdCard.config));
            }
            return true;
        } catch (Exception e) {
            IxtafenLog.logLibError("IxtafenAdCard", "解析配置失败", e);
            return false;
        }
    }

    /**
     * Returns false and starts init until the remote config has parsed; a config loaded from the
     * bundled asset is not consulted here.
     */
    public static boolean hasAd(Context context) {
        if (isConfigSuccess && IxtafenAdCard.config != null) {
            return IxtafenAdCard.config.canShow(context);
        }
        init(context);
        return false;
    }

    /**
     * Stores app id and channel before init so the empty check in init sees them.
     */
    public static void init(final Context context, String ixtafenAppId, String channel) {
        IxtafenCore.getConfig()
            .setIxtafenAppId(ixtafenAppId)
            .setChannel(channel);
        init(context);
    }

    public static void initYFDataAgent() {
        if (!hasYfDataAgent) return;
        YFDataTracker.init();
    }

    public static void setDebug(boolean debug) {
        IxtafenAdConfig.setDebug(debug);
    }

    /**
     * A null value removes the key, so it is no longer added to events.
     */
    public static synchronized void setGlobalVariable(@NonNull String key, @Nullable Object value) {
        synchronized (globalVariables) {
            if (value == null) {
                globalVariables.remove(key);
            } else {
                globalVariables.put(key, value);
            }
        }
    }

    public static void setTest(boolean isTest) {
        IxtafenAdConfig.setTest(isTest);
    }

    public static boolean show(Context context) {
        return showCard(context, true, -1, null);
    }

    public static boolean showOnResume(Context context, int sceneId) {
        return showCard(context, false, sceneId, null);
    }

    /**
     * With offset 2, cdTime 30 and maxShow 3, scene 1 fails, a card shown 20 seconds ago fails,
     * and a fourth show in the session fails because the count is already 3.
     */
    private static boolean checkShowLimits(int sceneId) {
        return sceneId >= config.offset
                && (lastShowTime == 0||System.currentTimeMillis() - lastShowTime > config.cdTime * 1000L)
                && sessionShowCount < config.maxShow;
    }

    public static boolean show(Context context, final OnNativeAdCardListener l) {
        return showCard(context, true, -1, l);
    }

    public static boolean showOnResume(Context context, int sceneId, final OnNativeAdCardListener l) {
        return showCard(context, false, sceneId, l);
    }

    public interface HasAdCallback {
        void onResult(boolean hasAd);
    }
    /**
     * Once the remote config has parsed, the answer is given at once on the calling thread;
     * otherwise the asset is read on a pool thread and the answer is posted to the main thread.
     */
    public static void hasAd(Context context, final HasAdCallback callback) {
        if (isConfigSuccess) {
            boolean hasAd = config.canShow(context);
            callback.onResult(hasAd);
        } else {
            ThreadPool.execute(() -> {
                loadFallbackConfig(context);
                mainHandler.post(() -> {
                    if (config != null) {
                        boolean hasAd = config.canShow(context);
                        callback.onResult(hasAd);
                    } else {
                        callback.onResult(false);
                    }
                    // Runs after the callback so the remote fetch is retried; initStarted keeps
                    // the one-time setup from repeating.
                    init(context);
                });
            });
        }
    }

    /**
     * Both onShow and onAdSelect report ad_show, the first without ad fields and the second with
     * the selected ad's ids.
     */
    private static class TrackingListener implements OnNativeAdCardListener {
        private final Context context;
        @Nullable
        private final OnNativeAdCardListener listener;

        private TrackingListener(Context context, @Nullable OnNativeAdCardListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onClose() {
            // A close is reported under the event name ad_cancel.
            reportAdEvent(context, "ad_cancel", true, null);
            if (listener != null) {
                listener.onClose();
            }
        }

        @Override
        public void onShow() {
            reportAdEvent(context, "ad_show", true, null);
            if (listener != null) {
                listener.onShow();
            }
        }

        @Override
        public void onAdClick(AdInfo adInfo) {
            reportAdEvent(context, "ad_click", true, adInfo);
            if (listener != null) {
                listener.onAdClick(adInfo);
            }
        }

        @Override
        public void onAdSelect(AdInfo adInfo) {
            reportAdEvent(context, "ad_show", true, adInfo);
            if (listener != null) {
                listener.onAdSelect(adInfo);
            }
        }
    }

    /**
     * The setup block runs once, but every call made while isConfigSuccess is false starts a new
     * remote request.
     */
    public static void init(final Context context) {
        if (!initStarted.getAndSet(true)) {
            String ixtafenAppId = IxtafenCore.getIxtafenAppId();
            String channel = IxtafenCore.getChannel();
            // An empty app id or channel is only logged; setup continues regardless.
            if (ixtafenAppId == null || ixtafenAppId.isEmpty() || channel == null || channel.isEmpty()) {
                IxtafenLog.e("【警告】ixtafenAppId或channel不能为空！！！");
            }
            IxtafenCore.getConfig().getPluginConfig().setAdCardEnabled(true);
            IxtafenAdConfig.init(context);
            registerConsoleSwitches();
        }

        if (!isConfigSuccess) {
            IxtafenAdConfig.getUrl("card", new IxtafenAdConfig.ConfigCallback() {
                @Override
                public void onResult(@Nullable ValueInfo valueInfo) {
                    if (valueInfo != null) {
                        // Cleared to null when the value is not an A/B test, so later events omit
                        // the abtest field.
                        abTest = valueInfo.isABTest ? valueInfo.abTestName : null;
                        new FileDownloader().download(valueInfo.getString(), new FileDownloader.DownloadCallback() {
                            @Override
                            public void onComplete(@NonNull FileDownloader.FileInfo fileInfo, @NonNull FileDownloader.DownloadResult downloadResult) {
                                int result = downloadResult.type;
                                // For type 2 the file is read, and an unreadable file is deleted
                                // and its null text makes parseConfig fail, which loads the asset;
                                // type -1 also loads the asset, and other types do nothing.
                                if (result == 2) {
                                    String data = FileHelper.Reader.readFile(fileInfo.filePath);
                                    if (data == null) {
                                        FileHelper.deleteFile(fileInfo.filePath);
                                    }
                                    boolean isOk = parseConfig(context, data);
                                    if (isOk) {
                                        isConfigSuccess = true;
                                    } else {
                                        loadFallbackConfig(context);
                                    }
                                } else if (result == -1) {
                                    loadFallbackConfig(context);
                                }
                            }
                        });

                    } else {
                        // With no value info the bundled asset is used, and isConfigSuccess stays
                        // false.
                        loadFallbackConfig(context);
                    }
                }
            });
        }
    }
}
