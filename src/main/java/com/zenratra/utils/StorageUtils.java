/*
 * Static helpers for external storage state, directory creation, cache path choice, file-name
 * extensions and zip extraction. unzip ties several together: it wipes the target with
 * deleteRecursive, renames entries using getExtension and stripExtension, and writes each entry
 * under the target directory. getHiddenDirName derives a per-device directory name from Build
 * fields and keeps it for the life of the process.
 */
package com.zenratra.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StorageUtils {

    /**
     * Computed on the first getHiddenDirName call and reused after that.
     */
    private static String hiddenDirName;

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    public static String getHiddenDirName() {
        if (hiddenDirName == null) {
            // With only a 6-letter BRAND and a 7-character MODEL set, the name would be ".$sys67";
            // null fields add no digit, so the name's length can differ between devices.
            hiddenDirName = ".$" + "sys"
                    + lengthDigits(Build.BOARD, Build.BRAND,
                    Build.BOOTLOADER, Build.DEVICE, Build.DISPLAY, Build.HOST,
                    Build.ID, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT,
                    Build.TAGS, Build.TYPE, Build.USER);
        }
        return hiddenDirName;
    }

    private static String lengthDigits(String... values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (v != null) {
                // Only the last decimal digit of each length is kept, so lengths 6 and 16 both
                // give '6'.
                sb.append(v.length() % 10);
            }
        }
        return sb.toString();
    }

    public static File getExternalStorageDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }

    public static void ensureDir(String dirname) {
        if (TextUtils.isEmpty(dirname)) {
            return;
        }
        File dir = new File(dirname);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories; its result is not checked.
            dir.mkdirs();
        } else {
            // A plain file at the path is replaced by a directory; if the file cannot be deleted,
            // no directory is created.
            if (dir.isFile()) {
                if (dir.delete()) {
                    dir.mkdirs();
                }
            }
        }
    }

    public static String getCacheDirPath(Context context) {
        try {
            // The external cache is chosen when storage is mounted or built in. If
            // getExternalCacheDir returns null, the call throws inside the try and the method ends
            // at the empty-string return.
            if (Environment.MEDIA_MOUNTED
                    .equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                return context.getExternalCacheDir().getPath();
            } else {
                return context.getCacheDir().getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String stripExtension(String filename) {
        if (filename != null && filename.length() > 0) {
            int extensionPos = filename.lastIndexOf('.');
            // "a.b.txt" gives "a.b", a name with no dot comes back unchanged, and ".hidden" gives
            // an empty string.
            return (extensionPos > -1 && extensionPos < filename
                    .length()) ? filename.substring(0, extensionPos) : (filename);
        }
        return filename;
    }

    public static String getExtension(String filename) {
        if (filename != null && filename.length() > 0) {
            int extensionPos = filename.lastIndexOf('.');
            // "x.png" gives "png", but a name without a dot, or one ending in a dot, returns the
            // whole name.
            return (extensionPos > -1 && extensionPos < filename
                    .length() - 1) ? filename.substring(extensionPos + 1)
                    : (filename);
        }
        return filename;
    }

    private static boolean deleteRecursive(File path) {
        // Depth-first: children are removed before their directory, and the walk stops at the
        // first failed delete.
        if (path.isDirectory())
            for (String child : path.list()) {
                if (!deleteRecursive(new File(path, child))) {
                    return false;
                }
            }
        return path.delete();
    }

    public static void unzip(File file, String destDirPath) throws IOException {
        File descDir = new File(destDirPath);
        if (descDir.exists()) {
            // Any existing content of the destination is deleted first, so unzip replaces the
            // directory rather than merging into it.
            deleteRecursive(descDir);
        }
        if (!destDirPath.endsWith("/")) {
            destDirPath = destDirPath + "/";
        }
        // The trailing separator makes the prefix test exact; without it, /data/out would also
        // accept /data/outside.
        String destCanonicalPath = new File(destDirPath).getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
        try {
            ZipEntry zipEntry = null;
            while ((zipEntry = zip.getNextEntry()) != null) {
                String zipEntryName = zipEntry.getName();
                String ext = getExtension(zipEntryName);
                // Entries with a .p extension are written as .htm, e.g. page.p becomes page.htm.
                // An entry named just p also gets "p" from getExtension and becomes p.htm.
                if ("p".equals(ext)) {
                    zipEntryName = stripExtension(zipEntryName) + ".htm";
                }
                File fileName = new File(destDirPath + zipEntryName);
                // 跳过解压到目标目录之外的条目
                if (!fileName.getCanonicalPath().startsWith(destCanonicalPath)) {
                    // For example, an entry named ../x.txt resolves above the destination and is
                    // skipped.
                    continue;
                }
                // Parents are created for both kinds of entry, which also recreates the
                // destination deleted above.
                if (!fileName.getParentFile().exists()) {
                    fileName.getParentFile().mkdirs();
                }
                // 判断是否是目录
                if (zipEntry.isDirectory()) {
                    if (!fileName.exists()) {
                        fileName.mkdirs();
                    }
                } else {
                    if (!fileName.exists()) {
                        try {
                            fileName.createNewFile();
                        } catch (Exception e) {
                            // An entry whose file cannot be created is skipped; the next
                            // getNextEntry moves past its data.
                            continue;
                        }
                    }
                    FileOutputStream os = new FileOutputStream(fileName);
                    try {
                        // 读取文件内容
                        int len;
                        byte buffer[] = new byte[1024];
                        // read returns -1 at the end of the current entry, not the end of the
                        // archive, so this loop copies exactly one entry.
                        while ((len = zip.read(buffer)) > 0) {
                            os.write(buffer, 0, len);
                        }
                        os.flush();
                    } finally {
                        os.close();
                    }
                }
            }
        } finally {
            zip.close();
        }
    }

}
