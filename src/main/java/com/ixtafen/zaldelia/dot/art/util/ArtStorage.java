/*
 * Builds storage paths for images, videos, shared media, play images, game config and music under
 * a root path taken once from StorageUtils. Resource paths go through PathUtils.getFilesSubDir
 * with the caller's context, image and video folders go through PathUtils.getExternalSubDir, and
 * the rest sit directly under the app's internal files directory. The static initializer creates
 * five of those internal folders when the class first loads, so any call here makes sure they
 * exist.
 */
package com.ixtafen.zaldelia.dot.art.util;

import android.content.Context;

import com.ixtafen.zaldelia.dot.art.MainApplication;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.PathUtils;
import com.zaldelia.utils.StorageUtils;

import java.io.File;

public class ArtStorage{
    /**
     * Set at class load, so MainApplication must already have its context the first time this
     * class is touched.
     */
    private static final String rootDir = StorageUtils.getRootPath(MainApplication.getAppContext2());

    public static String getResImagePath(Context context, String name){
        return PathUtils.getFilesSubDir(context, rootDir + File.separator + "game_res_img") + File.separator + name;
    }

    public static String getResDataPath(Context context, String name){
        return PathUtils.getFilesSubDir(context, rootDir + File.separator + "game_res_data") + File.separator + name;
    }

    /**
     * 获取游戏data目录的相对地址
     * @param relativePath 游戏相对目录
     * @return 游戏data目录的相对地址
     */
    public static String getGameDataPath(String relativePath){
        // Returns only a relative path with no root, so the caller must resolve it against a base.
        // For example, "level1" gives game_data/level1 with the platform separator.
        return "game_data" + File.separator + relativePath;
    }

    public static String getImageDir() {
        return PathUtils.getExternalSubDir(rootDir + File.separator + "image");
    }

    public static String getVideoDir() {
        return PathUtils.getExternalSubDir(rootDir + File.separator + "video");
    }

    public static String getShareImageDir() {
        return MainApplication.getAppContext2().getFilesDir().getPath() + File.separator + "share_image";
    }

    public static String getShareVideoDir() {
        return MainApplication.getAppContext2().getFilesDir().getPath() + File.separator + "share_video";
    }

    public static String getPlayImageDir() {
        return MainApplication.getAppContext2().getFilesDir().getPath() + File.separator + "play_image";
    }

    public static String getGameConfigDir() {
        return MainApplication.getAppContext2().getFilesDir().getPath() + File.separator + "game_config";
    }

    private static String getMusicDir(){
        return MainApplication.getAppContext2().getFilesDir().getPath() + File.separator + "adorn" + File.separator + "music";
    }


    static{
        // Runs after rootDir is set. The image and video folders are not created here.
        FileUtils.createDirectory(getShareImageDir());
        FileUtils.createDirectory(getShareVideoDir());
        FileUtils.createDirectory(getPlayImageDir());
        FileUtils.createDirectory(getGameConfigDir());
        FileUtils.createDirectory(getMusicDir());
    }

}
