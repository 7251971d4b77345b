/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hexadecimal
 * characters; null or empty input, or a failed digest, yields an empty string.
 */
package com.zenratra.analytics.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * Computes the MD5 hash of the given string.
     */
    public static String md5(String value) {
        String md5 = "";
        if (TextUtils.isEmpty(value)) {
            return md5;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    // Pads single-digit bytes so each is two characters: byte 10 gives "a", padded
                    // to "0a", and byte -1 masks to 255, giving "ff".
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            md5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return md5;
    }
}
