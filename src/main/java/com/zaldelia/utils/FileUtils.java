/*
 * Walks directory trees with a callback, copies files from disk or app assets, and reads or writes
 * whole files as strings. The three walkers share one shape: recurse into subdirectories and hand
 * files to the FileVisitor, differing only in which directories are entered or which files are
 * passed. copyFile writes into a sibling ".cp" file and renames it at the end, so an interrupted
 * copy can resume. The read helpers return what they gathered, or an empty string, instead of
 * throwing on IOException.
 */
package com.zaldelia.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

public class FileUtils {

    /**
     * Receives each file the walkers reach; a starting path that is not a directory is passed as
     * is, even if it does not exist.
     */
    public interface FileVisitor {
        void visit(File file);
    }

    public static void forEachFile(String path, FileVisitor visitor) {
        File file = new File(path);
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (f.isDirectory())
                    forEachFile(f.getPath(), visitor);
                else
                    visitor.visit(f);
            }
        } else {
            visitor.visit(file);
        }
    }

    /**
     * 排除一些名字
     */
    public static void forEachFileExcluding(String path, FileVisitor visitor, String... excludings) {
        File file = new File(path);
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (f.isDirectory()) {
                    boolean exclude = false;
                    // Only subdirectory names are checked, by exact match at any depth; files are
                    // always visited and the starting directory is never tested. With excludings
                    // {"build"}, a/build/x.txt is skipped but a/build.txt is visited.
                    for (String excluding : excludings) {
                        if (excluding.equals(f.getName())) {
                            exclude = true;
                            break;
                        }
                    }
                    if (!exclude)
                        forEachFileExcluding(f.getPath(), visitor, excludings);
                } else {
                    visitor.visit(f);
                }
            }
        } else {
            visitor.visit(file);
        }
    }

    /**
     * 是否含有其中之一的name
     */
    private static boolean pathContainsAny(File file, String... names) {
        // Splitting into path components makes a name match only a whole component: for
        // "data/cache/img.png", "cache" matches but "cach" does not.
        List<String> paths = Arrays.asList(file.getPath().split(File.separator));
        for (String name : names) {
            if (paths.contains(name))
                return true;
        }
        return false;
    }

    /**
     * Every subdirectory is entered; a file is visited only if some component of its path equals
     * one of names, so a matching parent directory passes every file beneath it.
     */
    public static void forEachFileMatching(String path, FileVisitor visitor, String... names) {
        File file = new File(path);
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (f.isDirectory())
                    forEachFileMatching(f.getPath(), visitor, names);
                else if (pathContainsAny(f, names)) {
                    visitor.visit(f);
                }
            }
        } else if (pathContainsAny(file, names)) {
            visitor.visit(file);
        }
    }

    /**
     * A plain file at path is deleted first, then missing directories are created; an existing
     * directory and its contents are left as they are.
     */
    public static void recreateDir(String path) {
        File f = new File(path);

        if (f.exists() && !f.isDirectory())
            f.delete();

        if (!f.exists())
            f.mkdirs();
    }

    /**
     * Copies fromPath, read as an asset path when isFromAssets is set, to toPath. Returns true
     * once the finished copy is renamed into place or a same-length file is kept; false when a
     * delete fails or on IOException.
     */
    public static boolean copyFile(Context context, String fromPath, String toPath,
                                   boolean replaceWhenExist, boolean isFromAssets) {
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        boolean isOK = false;
        try {
            File toFile = new File(toPath);
            // A directory at the destination must go first; delete fails on a non-empty one, which
            // ends the copy with false.
            if (toFile.exists() && toFile.isDirectory() && !toFile.delete())
                return false;

            //delete exist if not the same length
            long fromLen;
            if (isFromAssets) {
                InputStream lengthStream = context.getApplicationContext().getAssets().open(fromPath);
                fromLen = lengthStream.available();
                lengthStream.close();
            } else {
                fromLen = new File(fromPath).length();
            }
            // A destination whose length differs from the source is removed, so only a same-length
            // file reaches the next two checks and may be kept.
            if (toFile.exists() && toFile.length() != fromLen && !toFile.delete())
                return false;

            if (toFile.exists() && !replaceWhenExist)
                return true;


            // Reached with a same-length file only when replaceWhenExist is set, so it is removed
            // before writing.
            if (toFile.exists() && !toFile.delete()) {
                return false;
            }

            // Copy into a ".cp" file first, continuing after what it already holds, then rename it
            File cFile = new File(toPath + ".cp");
            if (!cFile.exists()) {
                File dir = new File(cFile.getParent());
                if (!dir.exists() || (!dir.isDirectory() && dir.delete()))
                    dir.mkdirs();
                cFile.createNewFile();
            }
            // Bytes already in a leftover .cp file are skipped in the source and the rest
            // appended, e.g. a .cp holding 1024 bytes resumes reading at offset 1024.
            long c = cFile.length();
            bos = new BufferedOutputStream(new FileOutputStream(cFile, true));
            byte[] buff = new byte[512];
            int hasRead = 0;
            bis = isFromAssets ?
                    new BufferedInputStream(context.getApplicationContext().getAssets().open(fromPath)) :
                    new BufferedInputStream(new FileInputStream(new File(fromPath)));
            bis.skip(c);

            while ((hasRead = bis.read(buff)) != -1) {
                bos.write(buff, 0, hasRead);
            }

            bos.flush();
            String oldPath = cFile.getAbsolutePath();
            // Strips the trailing ".cp", e.g. "/x/a.png.cp" becomes "/x/a.png"; the result is true
            // only if this rename succeeds.
            isOK = cFile.renameTo(new File(oldPath.substring(0, oldPath.length() - 3)));

        } catch (IOException e) {
            return isOK;
        } finally {
            if (null != bis) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
            if (null != bos) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
        }
        return isOK;
    }

    /**
     * Returns true only when a new file was created and written; an existing file is kept and
     * false returned unless overwrite is set. FileWriter encodes with the platform default
     * charset.
     */
    public static boolean writeTextFile(boolean overwrite, String filePath, String content) {
        File file = new File(filePath);
        if (file.exists() && !overwrite)
            return false;

        if (file.exists() && !file.delete())
            return false;

        FileWriter writer = null;
        try {
            if (file.createNewFile()) {
                writer = new FileWriter(file);
                writer.write(content);
                writer.flush();
                return true;
            }
        } catch (IOException e) {
            DebugLog.log("IOException", e.getMessage());
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Collects all bytes before decoding, so a UTF-8 character split across 512-byte reads stays
     * intact. On IOException, a missing file included, the bytes read so far are returned, often
     * as an empty string.
     */
    public static String readFileAsString(String filePath) {
        java.io.ByteArrayOutputStream content = new java.io.ByteArrayOutputStream();
        BufferedInputStream bis = null;
        try {
            byte[] buff = new byte[512];
            int hasRead = 0;
            bis = new BufferedInputStream(new FileInputStream(new File(filePath)));
            while ((hasRead = bis.read(buff)) != -1) {
                content.write(buff, 0, hasRead);
            }
            bis.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new String(content.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Lines are joined without separators because readLine drops line endings, e.g. "a\nb" reads
     * as "ab". Any IOException, an unknown charset name included, returns an empty string.
     */
    public static String readAssetAsString(Context context, String assetSubPath, String charset) {
        BufferedReader reader = null;
        try {
            InputStream is = context.getAssets().open(assetSubPath);
            reader = new BufferedReader(new InputStreamReader(is, charset));
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

}
