/*
 * Builds the absolute and relative paths the app uses for shared images and videos, play images,
 * game config, music and downloaded game resources. Paths under the app's internal files directory
 * are rebuilt from MainApplication.getContext() on each call. The static block passes five of
 * these paths to FileUtils.recreateDir when the class is first initialised, so the application
 * context must already exist before any member of this class is touched.
 */
package com.ixtafen.zaldelia.dot.art.util;

import android.content.Context;
import android.os.Environment;

import com.ixtafen.zaldelia.dot.art.MainApplication;
import com.zaldelia.utils.AppInfoUtils2;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.StorageUtils;

import java.io.File;

public class FilePaths {
    /**
     * Resolved once at class load; it prefixes the game_res_img and game_res_data subdirectory
     * names passed to StorageUtils.getAppSubDir.
     */
    private static final String basePath = AppInfoUtils2.getAppDirName(MainApplication.getContext());

    static {
        // Runs once, on the first use of any member; getMusicPath is private and is reached only
        // from here.
        FileUtils.recreateDir(getShareImagePath());
        FileUtils.recreateDir(getShareVideoPath());
        FileUtils.recreateDir(getPlayImagePath());
        FileUtils.recreateDir(getGameConfigPath());
        FileUtils.recreateDir(getMusicPath());
    }

    public static String getPlayImagePath() {
        return MainApplication.getContext().getFilesDir().getPath() + File.separator + "play_image";
    }

    public static String getShareImagePath() {
        return MainApplication.getContext().getFilesDir().getPath() + File.separator + "share_image";
    }

    /**
     * Returns a relative path with no base directory, e.g. "level1" gives game_data/level1 with
     * the platform separator.
     */
    public static String gameDataPath(String name) {
        return "game_data" + File.separator + name;
    }

    public static String getShareVideoPath() {
        return MainApplication.getContext().getFilesDir().getPath() + File.separator + "share_video";
    }

    public static String getPicturesDir() {
        return StorageUtils.getPublicStorageDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * The subdirectory is resolved through StorageUtils for the given context, and fileName is
     * appended unchanged.
     */
    public static String getGameResImagePath(Context context, String fileName) {
        return StorageUtils.getAppSubDir(context, basePath + File.separator + "game_res_img")
                + File.separator + fileName;
    }

    private static String getMusicPath() {
        return MainApplication.getContext().getFilesDir().getPath() + File.separator + "adorn" + File.separator + "music";
    }

    public static String getMoviesDir() {
        return StorageUtils.getPublicStorageDir(Environment.DIRECTORY_MOVIES);
    }

    public static String getGameResDataPath(Context context, String fileName) {
        return StorageUtils.getAppSubDir(context, basePath + File.separator + "game_res_data")
                + File.separator + fileName;
    }

    public static String getGameConfigPath() {
        return MainApplication.getContext().getFilesDir().getPath() + File.separator + "game_config";
    }

}
