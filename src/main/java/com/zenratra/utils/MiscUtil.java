/*
 * Small helpers for repeating-key XOR over bytes, XOR-then-Base64 decoding, default-locale country
 * and language codes, and a shared Random.
 */
package com.zenratra.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.util.Locale;
import java.util.Random;

public class MiscUtil {
	public static final Random random = new Random();

	public static String xor(String source, String key) {
		byte[] src = source.getBytes();
		byte[] setKey = key.getBytes();
		int keyLen = 0;
		// The key index wraps to zero at the key length, so key "ab" applied to five bytes uses a,
		// b, a, b, a.
		for (int i = 0; i < source.length(); i++) {
			src[i] ^= setKey[keyLen++];

			if (keyLen == setKey.length) {
				keyLen = 0;
			}
		}
		return new String(src);
	}

	public static String decodeXorBase64(String raw, String key) {
		// The literal "-1" marks an absent value and gives null before any decoding.
		if ("-1".equals(raw)) {
			return null;
		}
		raw = xor(raw, key);
		return new String(Base64.decode(raw, Base64.DEFAULT));
	}

	public static String getCountryCode() {
		String country = Locale.getDefault().getCountry();
		return country.toLowerCase();
	}

	public static String getLanguageCode() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String languageCode = "";
		// Yields the lowercase, trimmed language of the default locale, or an empty string when it
		// has none.
		if (!TextUtils.isEmpty(language)) {
			languageCode = language.toLowerCase().trim();
		}

		if ("".equals(languageCode) && !"".equals(locale.getCountry())) {
			return "";
		} else {
			return languageCode;
		}
    }

	public static int nextRandom(int n) {
		// Zero means no bound, so the result may be any int, negatives included. A negative n
		// makes nextInt throw IllegalArgumentException.
		if (n == 0) {
			return MiscUtil.random.nextInt();
		} else {
			return MiscUtil.random.nextInt(n);
		}
	}
}
