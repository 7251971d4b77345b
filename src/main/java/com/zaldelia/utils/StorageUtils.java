package com.zaldelia.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /**
     * The path is returned whether or not the directory could be made, so callers must check it
     * exists.
     */
    public static String getPublicStorageDir(String publicDir) {
        File file = new File(Environment.getExternalStoragePublicDirectory(publicDir).getPath());
        // Replace a plain file by a directory, or create the directory when missing
        if (file.exists() && (!file.exists() || file.isDirectory() || !file.delete()) || !file.mkdirs()) {
            return file.getPath();
        } else {
            return file.getPath();
        }
    }

    /**
     * Sub-directory under the app's internal files dir; its path is returned even if creation
     * failed.
     */
    public static String getAppSubDir(Context context, String subDir) {
        File file = new File(getFilesDirPath(context), subDir);
        // Replace a plain file by a directory, or create the directory when missing
        if (file.exists() && (!file.exists() || file.isDirectory() || !file.delete()) || !file.mkdirs()) {
            return file.getPath();
        } else {
            return file.getPath();
        }
    }

    public static String getFilesDirPath(Context context) {
        return context.getApplicationContext().getFilesDir().getPath();
    }

}
