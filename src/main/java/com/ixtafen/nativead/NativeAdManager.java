/*
 * Keeps one lazily created manager that decides which ads each activity's adapters show, caches ad
 * images on disk and stores per-package ad weights. loadAds reads the ad config (the bundled
 * test.json asset in test mode, otherwise the "native_ads" parameter), filters and sorts the
 * entries, gives the first placement count to the adapter and keeps the rest as backups for
 * rotating a clicked ad. While ads are disabled, adapters are parked per activity and loaded on
 * that activity's next resume. Images download into files named by the URL hash and are flagged in
 * preferences, after which a main-thread message tells every registered adapter to refresh. A
 * connectivity receiver is registered on resume and unregistered when the UI is hidden; once the
 * network returns it replays loads that were deferred while offline.
 */
package com.ixtafen.nativead;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.yifants.sdk.SDKAgent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Ad data manager,singleton.
 */
@SuppressWarnings("WeakerAccess")
class NativeAdManager {

    /**
     * Debounce window for connectivity broadcasts: a newer broadcast inside this window cancels
     * the refresh scheduled by the older one.
     */
    private static long reconnectDelayMs = 1000;

    /**
     * Default: 32MB.
     */
    private static long maxCacheSize = 32 * 1024 * 1024;

    private static NativeAdManager instance = null;

    /**
     * Records and uploads stats; view holders also pass it to AdImageView as its callback.
     */
    StatsReporter loader;

    /**
     * Holds the last known network availability rather than a lifecycle state: it is set from
     * isNetworkAvailable at construction and changed only by onNetworkChanged. It decides whether
     * backups are kept and whether loads are deferred.
     */
    private boolean appInForeground;
    /**
     * Shared by every cached-image decode; inSampleSize 2 halves both dimensions, so a 400x400 PNG
     * decodes as 200x200.
     */
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * Class name of the most recently resumed activity; markPending copies it into
     * pendingActivityName.
     */
    private String currentActivityName;
    /**
     * Together with pendingAdapter, records the adapter whose clicked ad should be swapped and the
     * activity that was current at the click; the swap is flushed when that activity resumes.
     */
    private String pendingActivityName;
    private NativeAdAdapter pendingAdapter;

    /**
     * Read from the manifest meta-data "native.ad.test"; when true, ads load from the test.json
     * asset, the enable switches are bypassed and stats upload stays off.
     */
    boolean testMode;

    static String versionName = "x.x.x";

    /**
     * True only outside test mode when the "upload_stats" parameter is exactly "1".
     */
    private boolean uploadStats;

    /**
     * Resolved by initImageCache to <files dir>/ad_image; each image is stored there as
     * <hash>.png.
     */
    private File imageCacheDir;
    /**
     * Per-package weight overrides, keyed by package name; see getWeight and resetWeight.
     */
    private SharedPreferences weightPrefs;
    /**
     * Keys are hashed URLs mapped to true for images whose download finished; cache culling
     * removes the key when it deletes the file.
     */
    private SharedPreferences downloadPrefs;
    private ExecutorService imageExecutor;
    /**
     * Runs the image downloads queued by downloadImage.
     */
    private PriorityExecutor downloader;
    /**
     * URLs submitted to the downloader. A download that fails with an IOException removes its
     * URL so it can be enqueued again. Otherwise each URL is enqueued at most once for the life
     * of this manager.
     */
    private Set<String> pendingDownloads = Collections.synchronizedSet(new HashSet<String>());
    /**
     * In-memory record of downloaded images, filled with raw URLs by markDownloaded. At
     * construction it is seeded with the preference keys, which are hash strings, so a URL
     * downloaded in an earlier run is found through the preference lookup in isDownloaded instead.
     */
    private Set<String> downloadedKeys = Collections.synchronizedSet(new HashSet<String>());

    /**
     * What 1 carries a downloaded image URL; every adapter of every activity is told so it can
     * redraw rows using that image. Running on the main looper keeps activityAdapters accessed
     * from the main thread here.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                String imageUrl = (String) msg.obj;
                for (Set<NativeAdAdapter> adapters : activityAdapters.values()) {
                    for (NativeAdAdapter adapter : adapters) {
                        adapter.notifyAdChanged(imageUrl);
                    }
                }
            }
        }
    };
    /**
     * Each broadcast reads availability immediately, cancels any earlier delayed refresh and
     * schedules a new one, so only the last state within reconnectDelayMs reaches
     * onNetworkChanged. The install referrer is reported on every broadcast that sees a
     * connection.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final boolean connected = AdUtils.isNetworkAvailable(context);
            if(delayedRefresh != null) {
                mainHandler.removeCallbacks(delayedRefresh);
                delayedRefresh = null;
            }
            delayedRefresh = new Runnable() {
                @Override
                public void run() {
                    onNetworkChanged(connected);
                    delayedRefresh = null;
                }
            };
            mainHandler.postDelayed(delayedRefresh, reconnectDelayMs);

            if(connected) {
                InstallReferrerUploader.reportInstall(context);
            }
        }
    };
    /**
     * True at start and after the UI is hidden, so the next resume registers the receiver exactly
     * once; receiverRegistered keeps the unregister from running on a receiver that is not
     * registered.
     */
    private boolean needsReceiverRegistration = true;
    private boolean receiverRegistered = false;
    /**
     * The debounced refresh that is scheduled but has not yet run; it is nulled when it runs or is
     * replaced.
     */
    private Runnable delayedRefresh;
    /**
     * A single thread, so stats uploads run one after another off the main thread.
     */
    private ExecutorService adExecutor = Executors.newSingleThreadExecutor();

    /**
     * Per activity class name, full ad loads deferred while offline; onNetworkChanged posts them
     * and clears the map on reconnect. Sets only collapse repeats of the same runnable instance.
     */
    private Map<String, Set<Runnable>> pendingRunnables = new HashMap<>();
    /**
     * Adapters that have had ads loaded, keyed by activity class name; used to broadcast finished
     * downloads and cleared on destroy.
     */
    private Map<String, Set<NativeAdAdapter>> activityAdapters = new HashMap<>();
    /**
     * Adapters whose load was refused while ads were disabled, keyed by activity class name; they
     * are loaded on that activity's next resume if ads are enabled by then.
     */
    private Map<String, Set<NativeAdAdapter>> pendingAdapters = new HashMap<>();
    /**
     * Backup entries beyond the placement count, used to replace a clicked ad; holds an empty list
     * when there are no extras or when loading offline.
     */
    Map<NativeAdAdapter, List<AdConfig.AppEntry>> adsByAdapter = new HashMap<>();
    /**
     * Next backup index for each adapter, reset to 0 on every load; the view holder takes it
     * modulo the backup count.
     */
    Map<NativeAdAdapter, Integer> rotationIndexByAdapter = new HashMap<>();

    /**
     * Source of every config parameter; set through setConfig, or chosen by initConfig in the
     * constructor if still null.
     */
    static StringTransform adConfig;
    public static void setConfig(StringTransform config) {
        adConfig = config;
    }
    @NonNull
    private String hashKey(String key) {
        return String.valueOf(key.hashCode());
    }

    /**
     * Keeps a source already installed through setConfig. Otherwise it uses SdkParamSource when
     * resolving the SDK class succeeds, and EmptyParamSource when that throws.
     */
    private void initConfig() {
        if(adConfig == null) {
            try {
                Class<SDKAgent> _aClass = SDKAgent.class;
                adConfig = SdkParamSource.INSTANCE;
            } catch (Throwable e) {
                e.printStackTrace();
                adConfig = EmptyParamSource.INSTANCE;
            }
        }
    }

    static boolean isFallbackConfig() {
        // Only the SDK-backed source can report fallback, through isCheckCtrl; any other source
        // gives false, and a true result turns ads off in isNativeAdEnabled.
        boolean result = adConfig == SdkParamSource.INSTANCE ? SdkParamSource.isCheckCtrl() : false;
        return result;
    }

    /**
     * Builds the manager from the first caller's context; later calls return that same manager and
     * ignore their context.
     */
    public static NativeAdManager getInstance(Context context) {
        if(instance == null) {
            synchronized (NativeAdManager.class) {
                instance = new NativeAdManager(context);
            }
        }
        return instance;
    }

    /**
     * Order matters here: initConfig must run before "upload_stats" is read, and downloadPrefs
     * must be opened before initImageCache, because culling edits it.
     */
    private NativeAdManager(Context context) {
        resetState();
        initConfig();
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        weightPrefs = context.getSharedPreferences(".ad_weight",
                Context.MODE_PRIVATE);
        downloadPrefs = context.getSharedPreferences(".ad_download",
                Context.MODE_PRIVATE);
        Map<String, ?> allKeys = downloadPrefs.getAll();
        if(allKeys != null) {
            for (String key : allKeys.keySet()) {
                downloadedKeys.add(key);
            }
        }
        loader = new StatsReporter(context);

        // While screen width lower than 600, sample with 2
        int screenWidthPx = context.getResources().getDisplayMetrics().widthPixels;
        // A screen 480 px wide takes this branch; 600 px or wider decodes images at full size.
        if(screenWidthPx < 600) {
            decodeOptions.inSampleSize = 2;
        }

        // Test mode switch
        try {
            // An app without a meta-data bundle throws a NullPointerException here, which is
            // caught and leaves testMode false.
            ApplicationInfo info = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if(metaData.containsKey("native.ad.test")) {
                testMode = metaData.getBoolean("native.ad.test");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stats switch
        if(testMode) {
            uploadStats = false;
        } else {
            String status = adConfig.transform("upload_stats");
            if("1".equals(status)) {
                uploadStats = true;
            }
        }
        initImageCache(context);

        // The application context registers the callbacks and receiver so that they outlive any
        // single activity.
        final Application application = (Application) context.getApplicationContext();
        appInForeground = AdUtils.isNetworkAvailable(application);
        application.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // UI_HIDDEN means every screen of the app went to the background: the receiver is
                // dropped until the next resume, and stats upload off the main thread when enabled
                // and the network was last seen as up.
                if(level == TRIM_MEMORY_UI_HIDDEN) {
                    needsReceiverRegistration = true;
                    if(receiverRegistered) {
                        try {
                            application.unregisterReceiver(connectivityReceiver);
                            receiverRegistered = false;
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                    if(uploadStats && appInForeground) {
                        adExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                loader.uploadStats();
                            }
                        });
                    }
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {}

            @Override
            public void onLowMemory() {}
        });

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivityName = activity.getClass().getName();
                if(needsReceiverRegistration) {
                    needsReceiverRegistration = false;
                    application.registerReceiver(connectivityReceiver,
                            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    receiverRegistered = true;
                }
                // Applies a swap prepared by a click in this activity once the user comes back to
                // it, for example from the store page it opened.
                if(currentActivityName.equals(pendingActivityName) && pendingAdapter != null) {
                    pendingAdapter.flushPendingAd();
                    pendingActivityName = null;
                    pendingAdapter = null;
                }
                if(pendingAdapters.containsKey(currentActivityName)) {
                    // If ads are still disabled, the adapters stay parked for a later resume.
                    if(isNativeAdEnabled()) {
                        Set<NativeAdAdapter> adapters = pendingAdapters.get(currentActivityName);
                        for (NativeAdAdapter adapter : adapters) {
                            loadAds(activity, adapter, false);
                        }
                        adapters.clear();
                        pendingAdapters.remove(currentActivityName);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                //clear activity related data
                String activityName = activity.getClass().getName();
                // Keys are class names, so this clears state for every instance of the destroyed
                // activity class, including its backups and rotation indexes.
                pendingRunnables.remove(activityName);
                pendingAdapters.remove(activityName);
                Set<NativeAdAdapter> adapters = activityAdapters.remove(activityName);
                if(adapters != null) {
                    for (NativeAdAdapter adapter : adapters) {
                        adsByAdapter.remove(adapter);
                        rotationIndexByAdapter.remove(adapter);
                    }
                }
                if(activityName.equals(pendingActivityName)) {
                    pendingAdapter = null;
                }
            }
        });
    }

    static boolean isNativeAdEnabled() {
        // All four must hold: not fallback, "native_switch" is "1", "native_ads" is non-empty, and
        // the app's versionName differs from "no_ad_version_name".
        boolean enable = !isFallbackConfig()
                && "1".equals(adConfig.transform("native_switch"))
                && !TextUtils.isEmpty(adConfig.transform("native_ads"))
                && !versionName.equals(adConfig.transform("no_ad_version_name"));
        return enable;
    }

    private void resetState() {

    }

    private void initImageCache(Context context) {
        imageExecutor = Executors.newCachedThreadPool();
        downloader = new PriorityExecutor();
        imageCacheDir = context.getFilesDir();
        if(!imageCacheDir.exists()) {
            imageCacheDir.mkdir();
        }
        imageCacheDir = new File(imageCacheDir, "ad_image");
        if(!imageCacheDir.exists()) {
            imageCacheDir.mkdir();
        }
        //Cache culling, deleted partially while exceeds max capacity
        long cacheSize = 0;
        File[] files = imageCacheDir.listFiles();
        for (File file : files) {
            cacheSize += file.length();
        }
        // Removal counts files rather than bytes: with 21 files totalling 40 MB, the list is
        // sorted oldest first by lastModified and the oldest 10 (21 / 2) are deleted. For each
        // deleted .png the download flag is removed so the image will be fetched again.
        if(cacheSize > maxCacheSize) {
            List<File> fileList = new ArrayList<>();
            fileList.addAll(Arrays.asList(files));
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    if(lhs.lastModified() > rhs.lastModified()) {
                        return 1;
                    } else if(lhs.lastModified() == rhs.lastModified()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            for (int i = 0, size = fileList.size() / 2; i < size; i++) {
                String name = fileList.get(i).getName();
                if(fileList.get(i).delete() && name.endsWith(".png")) {
                    String tag = name.substring(0, name.length() - 4);
                    downloadPrefs.edit().remove(tag).apply();
                    downloadedKeys.remove(tag);
                }
            }
        }
    }

    /**
     * Mark a pending adapter
     */
    void markPending(NativeAdAdapter adapter) {
        // Remembers the current activity so the swap is flushed only when that activity resumes
        // again.
        pendingActivityName = currentActivityName;
        pendingAdapter = adapter;
    }

    public int getWeight(String pkg, int configWeight) {
        // A stored value overrides the configured weight; after resetWeight stores 0, that package
        // keeps weight 0 on every later load.
        return weightPrefs.getInt(pkg, configWeight);
    }
    /**
     * Download the ad image.
     */
    public void downloadImage(final String imageUrl) {
        // add returns false for a URL already queued or finished, which keeps duplicate downloads
        // out of the queue.
        if(pendingDownloads.add(imageUrl)) {
            Logger2.logDebug("enqueueDownload " + imageUrl);
            downloader.submit(new Runnable() {
                @Override
                public void run() {
                    URL url = null;
                    try {
                        url = new URL(imageUrl);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        Logger2.logDebug("MalformedURLException " + imageUrl);
                        return;
                    }
                    OutputStream outputStream = null;
                    InputStream inputStream = null;
                    try {
                        String path = getImagePath(imageUrl);
                        // The file is written straight to its final path, but the flag is set only
                        // after the full copy, so a partial file is never reported as downloaded.
                        outputStream = new FileOutputStream(path);
                        inputStream = new BufferedInputStream(url.openStream());
                        AdUtils.copyStream(inputStream, outputStream, new byte[8192]);
                        outputStream.flush();
                        AdUtils.closeQuietly(outputStream);
                        markDownloaded(imageUrl);
                        Logger2.logDebug("download success " + imageUrl);
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = imageUrl;
                        // Notifies every adapter on the main thread through the handler's what 1
                        // case.
                        mainHandler.sendMessage(message);
                    } catch (IOException e) {
                        // On failure no flag is written, so isDownloaded stays false for this URL.
                        // The URL leaves pendingDownloads, so a later downloadImage call enqueues
                        // it again.
                        pendingDownloads.remove(imageUrl);
                        e.printStackTrace();
                        Logger2.logDebug("download failed " + imageUrl);
                    } finally {
                        AdUtils.closeQuietly(inputStream);
                        AdUtils.closeQuietly(outputStream);
                    }
                }
            });
        }
    }

    /**
     * The same hash gives the same path every time, for example "97.png" inside the ad_image
     * directory.
     */
    public String getImagePath(String imageUrl) {
        String tag = hashKey(imageUrl);
        File imageFile = new File(imageCacheDir, tag);
        return imageFile.getAbsolutePath() + ".png";
    }

    public void resetWeight(String pkg) {
        // Stores 0 rather than removing the key, so getWeight no longer falls back to the
        // configured weight.
        weightPrefs.edit().putInt(pkg, 0).apply();
    }
    /**
     * Bind NativeAdAdapter with activity
     *
     * @param activity The host activity for NativeAdList
     *
     */
    public void bindAdapter(Activity activity, NativeAdAdapter adapter) {
        // Passing register true also drops the adapter from its activity's parked set, so a later
        // resume does not load it a second time.
        loadAds(activity, adapter, true);
    }

    public boolean isDownloaded(String url){
        // Checks the raw URL in memory first, then the hashed preference key, which also covers
        // downloads from earlier runs.
        if(downloadedKeys.contains(url)) return true;
        String tag = hashKey(url);
        return downloadPrefs.contains(tag);
    }

    void loadImage(ImageView imageView, final String imageUrl) {
        if(isDownloaded(imageUrl)) {
            // Decoding runs on the image pool and the bitmap is applied on the main thread; the
            // weak reference stops a queued decode from keeping a discarded view alive.
            final WeakReference<ImageView> viewRef = new WeakReference<>(imageView);
            imageExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = BitmapFactory.decodeFile(getImagePath(imageUrl), decodeOptions);
                    final ImageView view = viewRef.get();
                    if(bitmap != null && view != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            });
        } else {
            // Clears any stale bitmap from a recycled view; the finished download notifies
            // adapters so the row can be bound again.
            imageView.setImageBitmap(null);
            downloadImage(imageUrl);
        }
    }
    /**
     * 监听系统网络变化
     */
    void onNetworkChanged(boolean connected) {
        // Acts only when availability actually changes; a reconnect posts every deferred full load
        // to the main thread.
        if(appInForeground != connected) {
            appInForeground = connected;
            if(connected) {
                if(!pendingRunnables.isEmpty()) {
                    //Update data
                    for (Set<Runnable> set : pendingRunnables.values()) {
                        for (Runnable runnable : set) {
                            mainHandler.post(runnable);
                        }
                    }
                    pendingRunnables.clear();
                }
            }
        }
    }

    /**
     *
     * @param activity The host activity for NativeAdList
     * @param register New adapter or refresh
     */
    public void loadAds(final Activity activity, final NativeAdAdapter adapter, boolean register) {
        // Test mode bypasses the remote switches.
        boolean validate = testMode || isNativeAdEnabled();
        if (validate) {
            String activityName = activity.getClass().getName();
            Set<NativeAdAdapter> adapters = activityAdapters.get(activityName);
            if(adapters == null) {
                adapters = new HashSet<>();
            }
            adapters.add(adapter);
            activityAdapters.put(activityName, adapters);
            // A fresh registration removes this adapter from the parked set of its activity.
            if(register && pendingAdapters.containsKey(activityName)) {
                pendingAdapters.get(activityName).remove(adapter);
            }
            String jsonString;
            if(testMode) {
                //when in test mode, app ad config will be loaded from local
                AssetManager assetManager = activity.getAssets();
                StringBuilder builder = new StringBuilder();
                InputStream open = null;
                try {
                    open = assetManager.open("test.json");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(open));
                    String line;
                    while ((line = reader.readLine()) != null){
                        builder.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    AdUtils.closeQuietly(open);
                }
                jsonString = builder.toString();
            } else {
                jsonString = adConfig.transform("native_ads");
            }
            try {
                // debugMode selects the banner placement and keeps only entries flagged bannerAd;
                // otherwise the list placement is used.
                AdConfig adConfig = AdConfig.parse(this, jsonString, adapter.needsRefresh);
                boolean checkByTop = adapter.debugMode;
                // The locale country is lowercased, so "US" matches a zone "us"; an entry with no
                // zones matches every country.
                String country = Locale.getDefault().getCountry().toLowerCase();
                AdConfig.PlacementConfig pc = checkByTop ? adConfig.bannerConfig : adConfig.listConfig;
                List<AdConfig.AppEntry> ads = new ArrayList<>();
                for (int i = 0; i < adConfig.apps.size(); i++) {
                    AdConfig.AppEntry entry = adConfig.apps.get(i);
                    // Skip when target app installed
                    if(!AdUtils.isPackageInstalled(activity, entry.pkg)) {
                        if(checkByTop && !entry.bannerAd) {
                            continue;
                        }
                        if(entry.zones.isEmpty() || entry.zones.contains(country)) {
                            entry.weight = getWeight(entry.pkg, entry.weight);
                            ads.add(entry);
                        }
                    }
                }
                // Ordering comes from AppEntry's compareTo, which is applied to the stored weights
                // set just above.
                Collections.sort(ads);
                // With count 3 and 5 eligible entries, the first 3 stay for display and the last 2
                // move to backups, which are kept only while online.
                if(ads.size() > pc.count) {
                    Iterator<AdConfig.AppEntry> iterator = ads.iterator();
                    for (int i=0; i<pc.count; i++) {
                        iterator.next();
                    }
                    List<AdConfig.AppEntry> backupAds = new ArrayList<>();
                    while(iterator.hasNext()) {
                        backupAds.add(iterator.next());
                        iterator.remove();
                    }
                    adsByAdapter.put(adapter,
                            appInForeground ? backupAds : Collections.<AdConfig.AppEntry>emptyList());
                } else {
                    adsByAdapter.put(adapter, Collections.<AdConfig.AppEntry>emptyList());
                }
                rotationIndexByAdapter.put(adapter, 0);
                final AdConfig.PlacementConfig config = pc;
                final Runnable adsRunnable = new Runnable() {
                    @Override
                    public void run() {
                        adapter.loadAds(ads, config);
                    }
                };

                // Online, the full list is posted. Offline, entries with cached images are shown
                // at once, and the full list is deferred if any image is missing.
                if (appInForeground) {
                    mainHandler.post(adsRunnable);
                } else {
                    List<AdConfig.AppEntry> localAds = new ArrayList<>();
                    for (AdConfig.AppEntry entry : ads) {
                        if (isDownloaded(entry.imageUrl)) {
                            localAds.add(entry);
                        }
                    }
                    // Unlike the online path, this runs directly on the calling thread.
                    adapter.loadAds(localAds, pc);
                    if(localAds.size() < ads.size()) {
                        Set<Runnable> runnables = pendingRunnables.get(activityName);
                        if(runnables == null) {
                            runnables = new HashSet<>();
                            pendingRunnables.put(activityName, runnables);
                        }
                        runnables.add(adsRunnable);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String activityName = activity.getClass().getName();
            // Disabled: the adapter is parked and loaded again from onActivityResumed once ads are
            // enabled.
            Set<NativeAdAdapter> adapters = pendingAdapters.get(activityName);
            if(adapters == null) {
                adapters = new HashSet<>();
            }
            adapters.add(adapter);
            pendingAdapters.put(activityName, adapters);
            Logger2.logDebug("pendingNativeAdAdapters add, from:" + activityName);
        }
    }

    public void markDownloaded(String key) {
        // The memory set stores the raw URL while preferences store its hash, matching the two
        // lookups in isDownloaded.
        if(!downloadedKeys.contains(key)) {
            String tag = hashKey(key);
            downloadPrefs.edit().putBoolean(tag, true).apply();
            downloadedKeys.add(key);
        }
    }
}
