/*
 * Looks up classes and public static String fields by name, returning null or false instead of
 * throwing.
 */
package com.zenratra.utils;

import java.lang.reflect.Field;

public final class ReflectUtil {
	public static String getStaticFieldValue(String clzName, String fieldName) {
		try {
			Class clz = Class.forName(clzName);
			Field field = clz.getField(fieldName);
			// The argument is ignored for a static field, and a missing field or non-String value
			// gives null.
			return (String) field.get(clz);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isClassPresent(String classPath) {
		try {
			Class.forName(classPath);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

}
