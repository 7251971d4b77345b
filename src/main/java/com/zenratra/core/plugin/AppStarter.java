package com.zenratra.core.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zenratra.utils.AppLogger;
import com.zenratra.utils.CacheManager;
import com.zenratra.utils.ImageLoader;
import com.zenratra.utils.ManifestUtils;
import com.zenratra.utils.MiscUtil;
import com.zenratra.utils.PackageUtils;
import com.zenratra.utils.PrefsHelper;
import com.zenratra.utils.StorageUtils;

import java.io.File;
import java.util.List;

public final class AppStarter {

    public static BaseApplication application;
    public static PrefsHelper prefs;

    private static AppStarter instance = null;

    private AppStarter() {
    }

    public static AppStarter getInstance() {
        if (instance == null) {
            instance = new AppStarter();
        }
        return instance;
    }

    public void init() {

        AppLogger.setLogTag("SDK_9999");
        AppLogger.setSdkCode(9999);
        AppLogger.setDebugEnabled(ManifestUtils.getBoolean(application,"APP_DEBUG"));

        if (AppLogger.isDebugEnabled()) {
            AppLogger.logDetailed("AppStart",
                    "initialize", null, null, null, "init SharedPrefrence！");
        }

        prefs = PrefsHelper.getInstance(application);

        if (!AppStarter.getInstance().isMainProcess(application)) {
            if (AppLogger.isDebugEnabled()) {
                AppLogger.logDetailed("AppStart",
                        "initialize", null, null, null, "is not MainProcess, return！");
            }
            return;
        }

        // 启动times
        int startupTime = prefs.getInt("first_run_app");

        // 第一次open
        if (startupTime == -1) {
            prefs.putInt("first_run_app", 0);
        } else {
            startupTime++;
            prefs.putInt("first_run_app", startupTime);
        }

        if (AppLogger.isDebugEnabled()) {
            AppLogger.logDetailed("AppStart",
                    "initialize", null, null, null,
                    "Application startup times : " + startupTime);
        }

        // 程序初始time
        AppConfig.lastStartTime = System.currentTimeMillis();

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (AppLogger.isDebugEnabled()) {
                    AppLogger.logDetailed("AppStart",
                            "initialize", null, null, null,
                            "Get the list of applications and network status of the phone installation");
                }

                AppConfig.reservedKeywords = PackageUtils.getInstalledPackages(application);
            }
        }).start();

        AppConfig.appKey = ManifestUtils.getString(application, "APP_KEY");
        if (AppLogger.isDebugEnabled()) {
            AppLogger.logDetailed("AppStart",
                    "initialize", null, null, null, "APP_KEY = " + AppConfig.appKey);
        }

        // 获取服务器domain名
        AppConfig.serverDomain = readServerDomain();
        if (TextUtils.isEmpty(AppConfig.serverDomain)) {
            AppConfig.serverDomain = "sdk-domain.example";
        }

        initCacheManager();
        initStoragePath();
    }

    private void initCacheManager() {
        CacheManager.getInstance().init(application);
    }

    private void initStoragePath() {
        // 保存路径
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (StorageUtils.isExternalStorageMounted()) {
                AppConfig.storagePath =
                        StorageUtils.getExternalStorageDir().getPath() + File.separator
                                + StorageUtils.getHiddenDirName() + File.separator;
            } else {
                AppConfig.storagePath = application.getFilesDir().getAbsolutePath() + File.separator
                        + StorageUtils.getHiddenDirName() + File.separator;
            }

        } else {

            AppConfig.storagePath =
                    StorageUtils.getCacheDirPath(application) + File.separator
                            + StorageUtils.getHiddenDirName() + File.separator;
        }

        StorageUtils.ensureDir(AppConfig.storagePath);

        ImageLoader.getInstance().setCacheDir(AppConfig.storagePath);
    }

    public boolean isMainProcess(Context context) {
        String processName = null;

        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procList = activityManager
                    .getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo proc : procList) {
                if (proc.pid == android.os.Process.myPid()) {
                    processName = proc.processName;
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return processName != null && processName.equals(context.getPackageName());
    }

    private String readServerDomain() {
        // 保存的值
        String domain = prefs.getString("server_domain");
        if (TextUtils.isEmpty(domain)) return null;

        String[] domains = domain.split(",");
        if (domains.length != 1) {
            int length = domains.length;
            int[] weights = new int[length];
            String[] preDomains = new String[length];

            // 每项格式为 domain|weight
            for (int i = 0; i < length; i++) {
                int position = domains[i].indexOf("|");
                try {
                    preDomains[i] = domains[i].substring(0, position);
                    weights[i] = Integer.parseInt(domains[i].substring(position + 1));
                } catch (Exception e) {
                    weights[i] = 0;
                    AppLogger.logError("get domain error", e);
                }
            }

            int index = pickWeightedIndex(weights);

            if (index != -1) {
                domain = preDomains[index];
            } else {
                domain = "sdk-domain.example";
            }
        }

        if (AppLogger.isDebugEnabled()) {
            AppLogger.logInfo("app domain==>" + domain);
        }

        return domain;
    }

    private int pickWeightedIndex(int[] weights) {
        // 得到总有效weight
        int totalWeight = 0;
        for (int i : weights) {
            totalWeight += i;
        }

        int randomIndex = MiscUtil.nextRandom(totalWeight);

        int index = -1;
        for (int i = 0; i < weights.length; i++) {
            if (randomIndex <= weights[i]) {
                index = i;
                break;
            }
        }

        return index;
    }
}
