/*
 * Builds one download request through chained calls and hands it to a shared DownloadHandler. Each
 * with() call makes a new builder whose DownloadBean gathers the URL, listener, flag, network
 * type, level, queue position and save path, and push() or pause() then passes that bean to the
 * handler. The handler sits in a static field that every with() call overwrites, so the static
 * onPause does nothing until with() has run at least once.
 */
package com.zaldelia.download.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import download.core.callback.listener.DownloadListener;

import com.zaldelia.download.model.DownloadBean;

public class Downloader {

    /**
     * Static so that the static onPause can reach the handler without a builder; it holds what
     * DownloadHandler.getInstance returned for the context last passed to with().
     */
    @SuppressLint("StaticFieldLeak")
    private static DownloadHandler mDownloadHandler;

    private DownloadBean downloadBean;

    private Downloader(Context context) {
        mDownloadHandler = DownloadHandler.getInstance(context);
        downloadBean = new DownloadBean();
    }

    public static void setMaxPoolCount(int count) {
        DownloadHandler.setMaxPoolCount(count);
    }

    public static void onPause(Context context) {
        if (mDownloadHandler != null) {
            mDownloadHandler.pause(context);
        }
    }

    public static Downloader with(Context context) {
        return new Downloader(context);
    }

    public Downloader url(String url) {
        downloadBean.setDownloadUrl(url);
        return this;
    }

    public Downloader addSubscriber(DownloadListener sub) {
        downloadBean.setListener(sub);
        return this;
    }

    public Downloader flag(Object flag) {
        downloadBean.setFlag(flag);
        return this;
    }

    public Downloader net(DownloadBean.NET_TYPE netType) {
        downloadBean.setNetType(netType);
        return this;
    }

    public Downloader level(DownloadBean.LEVEL level) {
        downloadBean.setLevel(level);
        return this;
    }

    public Downloader first(boolean moveFirst) {
        downloadBean.setMoveFirst(moveFirst);
        return this;
    }

    /**
     * Only end(true) changes state, by clearing moveFirst; end(false) keeps it, so
     * first(true).end(false) still moves the task first.
     */
    public Downloader end(boolean moveEnd) {
        if (moveEnd) downloadBean.setMoveFirst(false);
        return this;
    }

    public Downloader outPath(String path) {
        downloadBean.setSavePath(path);
        return this;
    }

    public Downloader reload() {
        downloadBean.setReload(true);
        return this;
    }

    /**
     * With a null or empty URL nothing is sent; otherwise pausing goes through the same
     * addDownload call as push, with the pause flag set.
     */
    public void pause() {
        if (!TextUtils.isEmpty(downloadBean.getDownloadUrl())) {
            downloadBean.setPause(true);
            mDownloadHandler.addDownload(downloadBean);
        }
    }

    /**
     * Unlike pause(), the URL is not checked here.
     */
    public void push() {
        mDownloadHandler.addDownload(downloadBean);
    }
}
