/*
 * Application subclass that answers the base class's feature switches and, on creation, keeps
 * itself as a static context. It also initialises the screen, app-info, storage and logging
 * helpers. Ads and debug logging both follow BuildFlags.enabled, which is false, so both are off;
 * the other switches return fixed constants.
 */
package com.ixtafen.zaldelia.dot.art;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.multidex.MultiDex;

import com.ixtafen.zaldelia.dot.art.config.BuildFlags;
import com.zaldelia.lib.ixtafen.IxtafenApplication;
import com.zaldelia.lib.ixtafen.ads.BannerAdManager;
import com.zaldelia.utils.AppInfoUtils;
import com.zaldelia.utils.DebugLog;
import com.zaldelia.utils.ScreenUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import io.paperdb.Paper;

public class MainApplication extends IxtafenApplication {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext2;

    /**
     * Both getters return the same context, which stays null until onCreate has run.
     */
    public static Context getContext() {
        return appContext2;
    }

    public static Context getAppContext() {
        return appContext2;
    }

    @Override
    public boolean isYfDataEnabled() {
        return false ;
    }

    @Override
    public boolean isAdsEnabled() {
        return BuildFlags.enabled;
    }

    @Override
    public boolean isUmengEnabled() {
        return true;
    }

    @Override
    public boolean isAdjustEnabled() {
        return true;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached, before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public boolean isNativeEnabled() {
        return true;
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/ixtafen/zaldelia/dot/art/MainApplication;->onCreate()V");
        // These two calls run before super.onCreate().
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();

        // Stored before the helpers below are initialised, so code they trigger can already read
        // getContext().
        appContext2 = this;

        ScreenUtils.init(this);
        AppInfoUtils.init(this);

        Paper.init(this);

        // Because BuildFlags.enabled is false, this turns debug logging off.
        DebugLog.setEnabled(isAdsEnabled());

        BannerAdManager.INSTANCE.setDensity(0);
    }

    @Override
    public boolean isNativeAdsEnabled() {
        return true;
    }
}
