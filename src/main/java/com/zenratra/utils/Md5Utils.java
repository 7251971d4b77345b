/*
 * Turns a string into the lowercase 32-character hex MD5 of its bytes in the platform default
 * charset; ImageLoader uses it for cache file names.
 */
package com.zenratra.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5(String value) {
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(value.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : mDigest.digest()) {

                int val = (int) b;
                // Bytes are signed, so adding 256 maps -1 to 255 ("ff"); the zero pad turns 10
                // into "0a", so every byte yields two digits.
                if (val < 0) {
                    val += 256;
                }
                if (val < 16) {
                    builder.append("0");
                }
                builder.append(Integer.toHexString(val));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }


}
