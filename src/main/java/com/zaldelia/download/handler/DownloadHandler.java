/*
 * Keeps one shared handler that feeds download tasks into a lazily built pool and records which
 * caller context queued each task key. getInstance stamps the caller context's hash code;
 * addDownload files the bean's key under that hash before passing the bean to the pool; pause
 * removes a context's keys and hands them to the pool's moveToEnd. Pool callbacks prune finished
 * keys and, when the pool ends, clear all records and drop the pool so the next addDownload builds
 * a new one.
 */
package com.zaldelia.download.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.zaldelia.download.model.DownloadBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DownloadHandler {

    @SuppressLint("StaticFieldLeak")
    private static DownloadHandler instance;
    private Context mContext;
    private DownloadPool mDownloadPool;
    /**
     * Maps a context hash code to the keys queued while that context was current.
     */
    private static final Map<Integer, List<String>> map = Collections.synchronizedMap(new Hashtable<Integer, List<String>>());
    /**
     * addDownload files keys under this hash, so an older handler reference still files under
     * whichever context last called getInstance.
     */
    private static int contextHashCode = Integer.MIN_VALUE;

    private DownloadHandler(Context context) {
        mContext = context;
    }

    protected static DownloadHandler getInstance(Context context) {
        contextHashCode = context.hashCode();
        if (instance == null) {
            synchronized (DownloadHandler.class) {
                if (instance == null) {
                    // Only the application context is kept, so the instance does not hold on to
                    // the calling context itself.
                    instance = new DownloadHandler(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private synchronized void initDownload() {
        if (mDownloadPool == null) {
            synchronized (DownloadHandler.class) {
                if (mDownloadPool == null) {
                    mDownloadPool = new DownloadPool(mContext);
                    mDownloadPool.setDownloadPoolListener(new DownloadPool.DownloadPoolListener() {

                        @Override
                        public void onDownloadEnd() {
                            map.clear();
                            // With the pool set to null, the next initDownload builds a fresh pool
                            // and listener.
                            mDownloadPool = null;
                        }

                        @Override
                        public void onHasDownDone(String key) {
                            // Holds the lock addDownload uses; empty entries are collected and
                            // removed after the loop, since removing during key-set iteration
                            // would break it.
                            synchronized (map) {
                                List<Integer> removeKeys = new ArrayList<>();
                                for (Integer hashcode : map.keySet()) {
                                    List<String> keys = map.get(hashcode);
                                    Iterator iterator = keys.iterator();
                                    while (iterator.hasNext()) {
                                        String downKey = (String) iterator.next();
                                        // Every list is scanned: lists [a, b] and [b] with key b
                                        // become [a] and an empty list whose hash is dropped.
                                        if (!TextUtils.isEmpty(downKey) && downKey.equals(key)) {
                                            iterator.remove();
                                        }
                                    }
                                    if (keys.size() == 0) {
                                        removeKeys.add(hashcode);
                                    }
                                }
                                if (removeKeys.size() > 0) {
                                    for (int hashcode : removeKeys) {
                                        map.remove(hashcode);
                                    }
                                }
                            }
                        }
                    });
                }

            }
        }
    }

    protected static void setMaxPoolCount(int max) {
        DownloadPool.setMaxPoolCount(max);
    }

    public void addDownload(DownloadBean downloadBean) {
        initDownload();
        synchronized (map) {
            if (!map.containsKey(contextHashCode)) {
                map.put(contextHashCode, new LinkedList<String>());
            }
            map.get(contextHashCode).add(downloadBean.getKey());
        }
        mDownloadPool.addTask(downloadBean);
    }

    public void pause(Context context) {

        // Removing the entry means later completion callbacks no longer find these keys under this
        // context.
        List<String> keys = map.remove(context.hashCode());
        if (keys != null) {
            mDownloadPool.moveToEnd(keys);
        }
    }

}
