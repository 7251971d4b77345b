/*
 * Static wrappers over the Paper key-value library that return false or null on failure instead of
 * throwing.
 */
package com.ixtafen.zaldelia.dot.art.storage;

import io.paperdb.Paper;

public class PaperStore {

    /**
     * Passes null as the default, so a missing key and two failed reads both give null.
     */
    public static <T> T readOrNull(String book, String key) {
        return read2(book, key, null);
    }

    // Writes are retried once before giving up.
    public static <T> boolean write2(String book, String key, T t) {
        try {
            Paper.book(book).write(key, t);
            return true;
        } catch (Exception ignore) {
        }

        try {
            Paper.book(book).write(key, t);
            return true;
        } catch (Exception ignore) {
        }

        return false;
    }

    // Reads are retried once; null when both attempts fail.
    public static <T> T read2(String book, String key, T t) {
        try {
            return Paper.book(book).read(key, t);
        } catch (Exception ignore) {
        }

        try {
            return Paper.book(book).read(key, t);
        } catch (Exception ignore) {
        }

        return null;
    }

    /**
     * Tried only once; an exception counts as the key being absent.
     */
    public static boolean contains2(String book, String key) {
        try {
            return Paper.book(book).contains(key);
        } catch (Exception ignore) {
        }

        return false;
    }
}
