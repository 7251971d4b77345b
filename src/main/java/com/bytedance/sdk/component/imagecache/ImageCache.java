/*
 * Builds image cache settings (memory and disk budgets, on/off flags, a directory) and keeps one
 * shared settings object. init stores either a caller's settings or ones from create. create sizes
 * from that shared object when one is set, otherwise from heap and free storage.
 */
package com.bytedance.sdk.component.imagecache;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.bytedance.sdk.component.image.CacheConfig;

import java.io.File;

public class ImageCache implements CacheConfig, Cloneable {

    private long diskCacheSize;
    private int memoryCacheSize;
    private boolean memoryCacheEnabled;
    private boolean diskCacheEnabled;
    private File cacheDir;
    /**
     * Null until init runs; create checks it to choose its sizing path.
     */
    private static volatile CacheConfig instance;

    // Sizes come from the current config (halved) or from heap and free storage (1/16), then clamped.
    public static CacheConfig create(File cacheDir) {
        int memoryCacheSize;
        long diskCacheSize;
        cacheDir.mkdirs();
        if (instance == null) {
            int maxSize = Long.valueOf(Runtime.getRuntime().maxMemory()).intValue();
            // Example: a 256 MB heap gives 16 MB here, which the floor below raises to 25 MB.
            memoryCacheSize = Math.min(maxSize / 16, 30 * 1024 * 1024);
            diskCacheSize = Math.min(getAvailableStorage() / 16, 40 * 1024 * 1024);
        } else {
            memoryCacheSize = Math.min(instance.getMemoryCacheSize() / 2, 30 * 1024 * 1024);
            diskCacheSize = Math.min(instance.getDiskCacheSize() / 2, 40 * 1024 * 1024);
        }

        // Floors apply after the caps, so memory always ends between 25 and 30 MB and disk between
        // 20 and 40 MB.
        diskCacheSize = Math.max(diskCacheSize, 20 * 1024 * 1024);
        memoryCacheSize = Math.max(memoryCacheSize, 25 * 1024 * 1024);
        return new ImageCache(memoryCacheSize, diskCacheSize, cacheDir);
    }


    public static void init(Context context, CacheConfig cacheConfig) {
        if (cacheConfig != null) {
            instance = cacheConfig;
        } else {
            // With no supplied config, sizes come from create, under an "image" folder in the app
            // cache directory.
            instance = create(new File(context.getCacheDir(), "image"));
        }
    }

    public static CacheConfig getInstance() {
        return instance;
    }

    @SuppressWarnings("deprecation")
    private static long getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long block = statFs.getBlockSize();
        // Free bytes on the data partition: available block count times block size.
        return statFs.getAvailableBlocks() * block;
    }

    @Override
    public long getDiskCacheSize() {
        return diskCacheSize;
    }

    @Override
    public int getMemoryCacheSize() {
        return memoryCacheSize;
    }

    @Override
    public boolean isMemoryCacheEnabled() {
        return memoryCacheEnabled;
    }

    @Override
    public boolean isDiskCacheEnabled() {
        return diskCacheEnabled;
    }

    @Override
    public File getCacheDir() {
        return cacheDir;
    }


    public ImageCache(int memoryCacheSize, long diskCacheSize, File cacheDir) {
        // A size of zero turns that cache layer off; sizes from create are never zero.
        this(memoryCacheSize, diskCacheSize, memoryCacheSize != 0, diskCacheSize != 0, cacheDir);
    }


    public ImageCache(int memoryCacheSize, long diskCacheSize, boolean memory, boolean disk, File cacheDir) {
        this.diskCacheSize = diskCacheSize;
        this.memoryCacheSize = memoryCacheSize;
        this.memoryCacheEnabled = memory;
        this.diskCacheEnabled = disk;
        this.cacheDir = cacheDir;
    }
}
