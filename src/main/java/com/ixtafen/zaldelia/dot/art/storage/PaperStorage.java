package com.ixtafen.zaldelia.dot.art.storage;

import io.paperdb.Paper;

/**
 * Paper 存储封装，读写失败时立即重试一次
 */
public class PaperStorage {

    /**
     * 根据 book/key 同步读取对象，失败时重试一次
     *
     * @param book    存储库名
     * @param key     键
     * @param <T>     类型
     * @return 读取结果（可能为 null）
     */
    public static <T> T read2(String book, String key) {
        return readOrDefault(book, key, null);
    }

    /**
     * Reads the key from the given book and retries the same read once if it throws. If both reads
     * throw, null is returned, not defaultValue.
     */
    public static <T> T readOrDefault(String book, String key, T defaultValue) {
        try {
            return Paper.book(book).read(key, defaultValue);
        } catch (Exception e) {
            try {
                return Paper.book(book).read(key, defaultValue);
            } catch (Exception e2) {
                return null;
            }
        }
    }

    /**
     * 根据 book/key 同步写入对象，失败时重试一次
     *
     * @param book  存储库名
     * @param key   键
     * @param value 数据
     * @param <T>   类型
     * @return 是否保存成功
     */
    public static <T> boolean write2(String book, String key, T value) {
        try {
            Paper.book(book).write(key, value);
            return true;
        } catch (Exception e) {
            try {
                Paper.book(book).write(key, value);
                return true;
            } catch (Exception e2) {
                return false;
            }
        }
    }

    /**
     * This call is not retried. Any exception comes back as false, so a storage failure looks the
     * same as an absent key.
     */
    public static boolean contains2(String book, String key) {
        try {
            return Paper.book(book).contains(key);
        } catch (Exception e) {
            return false;
        }
    }

}
