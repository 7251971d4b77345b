/*
 * Writes a Bitmap to a file at a given path, compressing it into the requested format while
 * holding an exclusive lock on the output channel. It also keeps a static lookup from file
 * extension to a media category. saveBitmap removes any existing file, creates a fresh one and
 * returns it, or returns null when the lock cannot be taken or an I/O error occurs.
 */
package com.zaldelia.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件操作器
 *
 */
public class FileUtils2 {
    // 文件类型
    private static Map<String, String> extensionTypes = new HashMap<String, String>();
    static {
        // Keys are lowercase and include the leading dot, so a lookup must pass ".mp4" rather than
        // "mp4" or ".MP4", because HashMap matching is exact and case-sensitive. An extension that
        // is not listed maps to null.
        extensionTypes.put(".mp4", "video");
        extensionTypes.put(".3gp", "video");
        extensionTypes.put(".mov", "video");
        extensionTypes.put(".wmv", "video");
        extensionTypes.put(".asf", "video");
        extensionTypes.put(".asx", "video");
        extensionTypes.put(".rm", "video");
        extensionTypes.put(".rmvb", "video");
        extensionTypes.put(".mpg", "video");
        extensionTypes.put(".mpeg", "video");
        extensionTypes.put(".mpe", "video");
        extensionTypes.put(".avi", "video");
        extensionTypes.put(".dat", "video");
        extensionTypes.put(".mkv", "video");
        extensionTypes.put(".flv", "video");
        extensionTypes.put(".vob", "video");
        extensionTypes.put(".m4v", "video");

        extensionTypes.put(".jpeg", "image");
        extensionTypes.put(".jpg", "image");
        extensionTypes.put(".png", "image");
        extensionTypes.put(".bmp", "image");
        extensionTypes.put(".gif", "image");
        extensionTypes.put(".webp", "image");

        extensionTypes.put(".mp3", "music");

        extensionTypes.put(".apk", "apk");
    }

    /**
     * 保存图片至文件
     *
     * @param bitmap    资源图片
     * @param format    保存格式
     * @param maxSize   压缩质量
     * @param imagePath 路径输出到指定文件
     * @return 文件加锁失败时返回 null
     */
    public static File saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int maxSize, String imagePath) {
        // This stays null when bitmap is null, so a null bitmap gives a null return without
        // touching the file system.
        File imageFile = null;
        if (bitmap != null) {
            imageFile = new File(imagePath);
            FileOutputStream fos = null;
            // An existing file has to be removed before createNewFile can succeed. If removal
            // fails, the old file is returned unchanged and nothing is written.
            if (imageFile.exists() && !imageFile.delete()) {
                return imageFile;
            }
            try {
                // createNewFile returns false if the path exists again by this point; then nothing
                // is written, but the File is still returned.
                if (imageFile.createNewFile()) {
                    fos = new FileOutputStream(imagePath);
                    FileChannel channel = fos.getChannel();
                    // tryLock returns null instead of blocking when another process holds an
                    // overlapping lock. The lock is released when fos is closed in finally,
                    // because closing the stream also closes its channel.
                    if (channel.tryLock() != null) {
                        // maxSize is passed as the compress quality hint in the range 0 to 100,
                        // and PNG output ignores it.
                        bitmap.compress(format, maxSize, fos);
                        fos.flush();
                    } else {
                        return null;
                    }
                }
            } catch (FileNotFoundException e) {
                // I/O errors are printed and null is returned, as the file may be empty or missing.
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return imageFile;
    }
}
