/*
 * Downloads images with HttpClient and keeps them as files in a shared cache directory, keyed by
 * the MD5 of the URL, so a URL already on disk is not fetched again. download prefetches
 * asynchronously. loadImage either decodes the cached file on the calling thread or starts an
 * ImageLoadThread, which fetches, caches and posts the bitmap to the main thread. setCacheDir has
 * to be set first, and its value should end with a separator, because file paths are cacheDir plus
 * the hash with nothing added between them.
 */
package com.zenratra.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenratra.utils.http.HttpCallback;
import com.zenratra.utils.http.HttpClient;
import com.zenratra.utils.http.HttpRequest;
import com.zenratra.utils.http.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 简单的图片管理 防止重复下载图片
 */
public class ImageLoader {


    /**
     * Created lazily on the first getInstance call, with no locking.
     */
    private static ImageLoader instance;
    /**
     * Static, so every instance and both inner classes read the same directory.
     */
    private static String cacheDir;
    private DiskImageCache diskCache = new DiskImageCache();


    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void setCacheDir(String dir) {
        cacheDir = dir;
    }

    /**
     * download图片并缓存
     */
    public void download(final String url) {

        // Only the final file's existence is checked, so two calls made before the first write
        // finishes both start a download.
        if (!diskCache.isCached(url)) {
            HttpClient.getAsync(new HttpRequest(url), new HttpCallback() {
                @Override
                public void onFailure(HttpRequest request, IOException e) {
                    AppLogger.logError("download failed" + url, e);
                }

                @Override
                public void onResponse(HttpResponse response) {
                    if (response == null) {
                        return;
                    }
                    byte[] data = response.body;
                    if (data == null) {
                        return;
                    }
                    // The raw bytes are stored without decoding, so any response body is cached,
                    // whether or not it is an image.
                    diskCache.saveToDisk(url, data);
                }
            });
        }
    }

    /**
     * 加载到ImageView中，未缓存时在子线程下载
     */
    public void loadImage(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null || diskCache == null) {
            return;
        }
        if (diskCache.isCached(url)) {
            // A cache hit decodes the file synchronously on the caller's thread and sets the
            // result even when decoding yields null.
            imageView.setImageBitmap(diskCache.loadBitmap(url));
        } else {
            // Each miss starts its own thread; concurrent requests for the same URL are not
            // merged.
            new ImageLoadThread(imageView, url).start();
        }
    }

    /**
     * 判断url是否被缓存
     */
    public boolean isCached(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return diskCache.isCached(url);
    }

    /**
     * 获取当前Url的缓存Bitmap
     */
    public Bitmap getCachedBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return (Bitmap) diskCache.loadBitmap(url);
    }


    class DiskImageCache {

        void saveToDisk(String url, byte[] data) {
            // The key is the MD5 of the whole URL, so URLs that end in the same file name keep
            // their own cache files.
            String filePath = cacheDir + Md5Utils.md5(url);

            if (AppLogger.isDebugEnabled()) {
                AppLogger.logInfo("put image url=" + filePath);
            }

            // Writing to a _temp sibling and renaming afterwards keeps a half-written file from
            // appearing under the name that isCached tests.
            String tmpPath = filePath + "_temp";
            {
                FileOutputStream fos = null;
                boolean written = false;
                try {
                    fos = new FileOutputStream(tmpPath);
                    fos.write(data);
                    fos.flush();
                    written = true;
                } catch (Exception e) {
                    AppLogger.logError("put image error", e);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                        }

                    }
                }
                File file = new File(tmpPath);
                // The temp file is renamed only if every write step succeeded; otherwise it is
                // deleted, so a failed write leaves no file behind.
                if (written && file.exists() && file.isFile()) {
                    file.renameTo(new File(filePath));
                } else {
                    file.delete();
                }
            }
        }

        Bitmap loadBitmap(String url) {
            if (!isCached(url)) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, so transparent areas
            // decode as opaque.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(cacheDir + Md5Utils.md5(url), options);
            } catch (Exception e) {
                AppLogger.logError("get image error", e);
            }
            return bitmap;
        }

        boolean isCached(String url) {
            File file = new File(cacheDir + Md5Utils.md5(url));
            // Only existence is checked, so a present but empty or corrupt file still counts as
            // cached.
            return file != null && file.exists();
        }
    }

    /**
     * 加载图片
     */
    class ImageLoadThread extends Thread {

        private ImageView imageView;
        private Bitmap bitmap;
        private String url;

        ImageLoadThread(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
            // The tag holds the latest URL requested for this view; handleMessage compares against
            // it before setting the bitmap.
            this.imageView.setTag(url);
        }

        @Override
        public void run() {
            super.run();
            try {
                // A blocking request on this worker thread. A null response or body throws here
                // and is caught below, so nothing is posted.
                HttpResponse response = HttpClient.request(new HttpRequest(url));
                byte[] data = response.body;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // The bytes are cached before posting, even when decodeByteArray returned null for
                // undecodable data.
                diskCache.saveToDisk(url, data);
                Message msg = Message.obtain();
                msg.obj = bitmap;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Bound to the main looper, so the bitmap is set on the UI thread whichever thread created
         * this object.
         */
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (imageView == null || TextUtils.isEmpty(url)) {
                    return;
                }
                //防止重复加载
                if (imageView.getTag().equals(url)) {
                    // If the view was reused for another URL after this thread started, its tag no
                    // longer matches and this older bitmap is discarded.
                    imageView.setImageBitmap((Bitmap) msg.obj);
                }
            }
        };
    }
}
