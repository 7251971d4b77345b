/*
 * Holds the settings of one download request and can report which network the device is on. The
 * constructor defaults to any network, LOW level, and moveFirst, isPause and reload all false, and
 * builder code then changes fields through the setters. Setting the URL also sets the key, so the
 * key always equals the last URL given. getNetworkType is static and reads none of the fields.
 */
package com.zaldelia.download.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import download.core.callback.listener.DownloadListener;

public class DownloadBean {
    /**
     * 网落类型
     */
    public enum NET_TYPE {
        /**
         * wifi
         */
        NETWORK_TYPE_WIFI,
        /**
         * 移动网络
         */
        NETWORK_TYPE_MOBILE,
        /**
         * 所有
         */
        NETWORK_TYPE_ALL
    }

    public enum LEVEL {
        LOW, HIGH
    }

    private NET_TYPE mNetType;
    private LEVEL mLevel;
    private DownloadListener mListener;
    private String mDownloadUrl;
    /**
     * Has no setter of its own; only setDownloadUrl writes it.
     */
    private String key;
    private String mSavePath;
    private Object mFlag;
    private boolean moveFirst, isPause, reload;

    public DownloadBean() {
        mNetType = NET_TYPE.NETWORK_TYPE_ALL;
        mLevel = LEVEL.LOW;
        moveFirst = false;
        isPause = false;
        reload = false;
    }

    /**
     * Returns WIFI if the Wi-Fi network is connected or connecting, else MOBILE if the mobile
     * network is; with a null context, no connectivity service, or neither network up, it returns
     * ALL. Wi-Fi is checked first, so with both up the result is WIFI.
     */
    public static NET_TYPE getNetworkType(Context mContext) {
        NET_TYPE netType = NET_TYPE.NETWORK_TYPE_ALL;
        if (mContext == null) {
            return netType;
        }
        // Asks the application context, not the passed context, for the connectivity service.
        ConnectivityManager connManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return netType;
        }

        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing NetworkInfo gives a null state, which matches neither test, so the check falls
        // through to mobile.
        NetworkInfo.State state = info == null ? null : info.getState();
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
            netType = NET_TYPE.NETWORK_TYPE_WIFI;
        } else {
            info = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            state = info == null ? null : info.getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                netType = NET_TYPE.NETWORK_TYPE_MOBILE;
            }
        }
        return netType;
    }

    public NET_TYPE getNetType() {
        return mNetType;
    }

    public void setNetType(NET_TYPE mNetType) {
        this.mNetType = mNetType;
    }

    public DownloadListener getListener() {
        return mListener;
    }

    public void setListener(DownloadListener mListener) {
        this.mListener = mListener;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String mDownloadUrl) {
        this.mDownloadUrl = mDownloadUrl;
        // Keeps the key in step with the URL; a null URL gives a null key.
        this.key = mDownloadUrl;
    }

    public String getSavePath() {
        return mSavePath;
    }

    public void setSavePath(String mSavePath) {
        this.mSavePath = mSavePath;
    }

    public Object getFlag() {
        return mFlag;
    }

    public void setFlag(Object flag) {
        this.mFlag = flag;
    }

    public boolean isMoveFirst() {
        return moveFirst;
    }

    public void setMoveFirst(boolean moveFirst) {
        this.moveFirst = moveFirst;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    public LEVEL getLevel() {
        return mLevel;
    }

    public void setLevel(LEVEL level) {
        this.mLevel = level;
    }

    public String getKey() {
        return key;
    }

    public boolean isReload() {
        return reload;
    }

    public void setReload(boolean reload) {
        this.reload = reload;
    }
}
