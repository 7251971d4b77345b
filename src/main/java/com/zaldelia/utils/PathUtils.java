/*
 * Resolves a subdirectory under the app's files directory or under the external storage root. It
 * creates the directory if it is absent and replaces a file of the same name with a directory.
 */
package com.zaldelia.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtils {

    /**
     * 获取在应用程序包下的子目录
     *
     * @param pContext Context实例
     * @param pSubPath 相对目录（无则新建）
     */
    public static String getFilesSubDir(Context pContext, String pSubPath) {
        String subPath = getFilesDirPath(pContext);
        File file = new File(subPath, pSubPath);
        // Every branch returns the same path, so the result does not show whether the directory
        // exists: an existing directory falls through unchanged, and a failed delete or mkdirs
        // still returns the path.
        if (file.exists()) {
            if (!file.isDirectory() && file.delete()) {
                if (file.mkdirs()) {
                    return file.getPath();
                }
            }
        } else {
            if (file.mkdirs()) {
                return file.getPath();
            }
        }
        return file.getPath();
    }

    /**
     * 获取外部存储器（SDCard）下指定相对目录
     *
     * @param pSubPath 相对SDCard根目录（如果指定目录存在，若是目录直接返回否则删除后新建目录并返回）
     */
    public static String getExternalSubDir(String pSubPath) {
        // Follows the same steps as getFilesSubDir, but rooted at
        // Environment.getExternalStorageDirectory().
        String rootSdcardPath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(rootSdcardPath, pSubPath);
        if (file.exists()) {
            if (!file.isDirectory() && file.delete()) {
                if (file.mkdirs()) {
                    return file.getPath();
                }
            }
        } else {
            if (file.mkdirs()) {
                return file.getPath();
            }
        }
        return file.getPath();
    }

    /**
     * 获取应用程序目录
     *
     * @param pContext Context实例
     */
    public static String getFilesDirPath(Context pContext) {
        // Goes through the application context, so any Context from the app gives the same path.
        return pContext.getApplicationContext().getFilesDir().getPath();
    }
}
