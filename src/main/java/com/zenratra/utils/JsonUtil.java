/*
 * Converts between Java objects and org.json values by reflection over public fields.
 * Serialization goes from toJson to writeValue, which dispatches each value to writeObject,
 * writeArray or writeCollection. Those recurse into their elements, all writing into one
 * JSONStringer. Deserialization goes from fromJson to setFieldValue for each public field, which
 * calls back into toArray, toCollection or fromJson for nested arrays, collections and objects.
 * The is* predicates drive the dispatch in both directions, and each public entry point turns any
 * failure into a JSONException with an empty message.
 */
package com.zenratra.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class JsonUtil {

	/**
	 * Returns the JSON text for bean, and a null bean yields the literal null. Any reflection or
	 * writer failure is rethrown as a JSONException with an empty message and no cause.
	 */
	@SuppressWarnings("rawtypes")
	public static String toJson(Object bean) throws JSONException {
		try {
			JSONStringer jsonStringer = new JSONStringer();
			writeValue(jsonStringer, bean);
			return jsonStringer.toString();
		} catch (Exception e) {
			throw new JSONException("");
		}
	}

	@SuppressWarnings("rawtypes")
	private static void writeValue(JSONStringer jsonStringer, Object value)
			throws IllegalAccessException, JSONException {
		// Both Java null and JSONObject.NULL are written as a JSON null.
		if (isNull(value)) {
			jsonStringer.value(null);
		} else {
			Class clazz = value.getClass();
			// isBean excludes simple types, arrays, collections and enums, so any other class,
			// maps and dates included, is written as an object of its public fields.
			if (isBean(clazz)) {
				writeObject(jsonStringer, value);
			} else if (isArray(clazz)) {
				writeArray(jsonStringer, value);
			} else if (isCollection(clazz)) {
				writeCollection(jsonStringer, (Collection<?>) value);
			} else {
				// Booleans, numbers, strings, characters and enums reach here and are handed to
				// the writer as they are.
				jsonStringer.value(value);
			}
		}
	}

	private static void writeArray(JSONStringer jsonStringer, Object value)
			throws IllegalAccessException, JSONException {
		jsonStringer.array();
		// Array.get boxes primitive elements, so int[] and Object[] share this path.
		for (int i = 0, size = Array.getLength(value); i < size; i++) {
			writeValue(jsonStringer, Array.get(value, i));
		}
		jsonStringer.endArray();
	}

	private static void writeCollection(JSONStringer jsonStringer,
			Collection<?> value) throws IllegalAccessException, JSONException {
		jsonStringer.array();
		for (Object item : value) {
			writeValue(jsonStringer, item);
		}
		jsonStringer.endArray();
	}

	private static void writeObject(JSONStringer jsonStringer, Object bean)
			throws IllegalAccessException, JSONException {
		jsonStringer.object();
		// getFields lists only public fields, inherited and static ones included. Each key is the
		// field name, and its value is written recursively.
		for (Field field : bean.getClass().getFields()) {
			field.setAccessible(true);
			Object value = field.get(bean);
			jsonStringer.key(field.getName());
			writeValue(jsonStringer, value);
		}
		jsonStringer.endObject();
	}


	public static <T> T fromJson(JSONObject jsonObj, Class<T> clazz)
			throws JSONException {
		try {
			// A null class, a null object or JSONObject.NULL all give null rather than an
			// exception.
			if (clazz == null || isNull(jsonObj)) {
				return null;
			}
			// newInstance needs an accessible no-arg constructor; otherwise the exception is
			// rethrown as JSONException.
			T bean = newInstance(clazz);
			if (bean == null) {
				return null;
			}
			for (Field field : clazz.getFields()) {
				try {
					field.setAccessible(true);
					// A field whose value can't be converted or assigned is skipped silently and
					// keeps the value the constructor gave it, so one bad key doesn't fail the
					// whole object.
					setFieldValue(bean, field, jsonObj);
				} catch (Exception e) {
				}
			}
			return bean;
		} catch (Exception e) {
			throw new JSONException("");
		}
	}

	public static <T> T fromJsonString(String jsonString, Class<T> clazz)
			throws JSONException {
		try {
			// A null or empty string gives null, while malformed JSON surfaces as JSONException.
			if (clazz == null || jsonString == null
					|| jsonString.length() == 0) {
				return null;
			}
			JSONObject jsonObj = new JSONObject(jsonString);
			if (isNull(jsonObj)) {
				return null;
			}
			return fromJson(jsonObj, clazz);
		} catch (Exception e) {
			throw new JSONException("");
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(JSONArray jsonArr, Class<T> clazz)
			throws JSONException {
		try {
			if (clazz == null || isNull(jsonArr)) {
				return null;
			}
			int len = jsonArr.length();
			// The array's runtime element type is clazz, so storing a value of another type fails.
			// For example, [1, "a"] read as String[] throws ArrayStoreException at index 0, which
			// is rethrown as JSONException.
			T[] array = (T[]) Array.newInstance(clazz, len);
			for (int i = 0; i < len; i++) {
				Object item = jsonArr.get(i);
				// Nested objects are converted recursively. Other items, such as strings and
				// numbers, are stored as parsed, and JSON null becomes a Java null.
				if (item instanceof JSONObject) {
					array[i] = fromJson(jsonArr.getJSONObject(i), clazz);
				} else {
					array[i] = isNull(item) ? null : (T) item;
				}
			}
			return array;
		} catch (Exception e) {
			throw new JSONException("");
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> Collection<T> toCollection(JSONArray jsonArr,
			Class<?> toClazz, Class<T> itemClazz) throws JSONException {
		try {
			if (toClazz == null || itemClazz == null || isNull(jsonArr)) {
				return null;
			}
			// An interface target gets a HashSet when it extends Set and an ArrayList otherwise,
			// as for List or Collection. A concrete class is built through its no-arg constructor.
			Collection<T> collection = toClazz.isInterface()
					? (Set.class.isAssignableFrom(toClazz) ? new HashSet<T>() : new ArrayList<T>())
					: (Collection<T>) newInstance(toClazz);
			for (int i = 0, len = jsonArr.length(); i < len; i++) {
				Object item = jsonArr.get(i);
				if (item instanceof JSONObject) {
					collection.add(fromJson(jsonArr.getJSONObject(i), itemClazz));
				} else {
					collection.add(isNull(item) ? null : (T) item);
				}
			}
			return collection;
		} catch (Exception e) {
			throw new JSONException("");
		}
	}

	private static <T> T newInstance(Class<T> clazz)
			throws IllegalAccessException, InstantiationException {
		if (clazz == null) {
			return null;
		}
		return clazz.newInstance();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void setFieldValue(Object bean, Field field,
			JSONObject jsonObj) throws Exception {
		String fieldName = field.getName();
		Class fieldClazz = field.getType();
		if (isArray(fieldClazz)) {
			Class itemClazz = fieldClazz.getComponentType();
			// Array fields take their element class from the component type, and a missing or null
			// key leaves the field untouched.
			JSONArray jsonArr = jsonObj.optJSONArray(fieldName);
			if (!isNull(jsonArr)) {
				field.set(bean, toArray(jsonArr, itemClazz));
			}
		} else if (isCollection(fieldClazz)) {
			Class itemClazz = null;
			// The element class comes from the first generic argument, e.g. String for
			// List<String>. A raw type leaves it null, so toCollection returns null. A wildcard
			// argument fails the cast, and the field is skipped.
			Type type = field.getGenericType();
			if (type instanceof ParameterizedType) {
				ParameterizedType pType = (ParameterizedType) type;
				Type[] typeArgs = pType.getActualTypeArguments();
				if (typeArgs != null && typeArgs.length > 0) {
					itemClazz = (Class) typeArgs[0];
				}
			}
			JSONArray jsonArr = jsonObj.optJSONArray(fieldName);
			if (!isNull(jsonArr)) {
				field.set(bean, toCollection(jsonArr, fieldClazz, itemClazz));
			}
		} else if (isSimpleType(fieldClazz)) {
			// The parsed value is stored without conversion, so field.set succeeds only when it
			// can assign or widen it. An Integer fits an int or long field but not a Long field,
			// and that failure skips the field.
			Object value = jsonObj.opt(fieldName);
			if (value != null) {
				field.set(bean, value);
			}
		} else if (isBean(fieldClazz)) {
			JSONObject json = jsonObj.optJSONObject(fieldName);
			if (!isNull(json)) {
				field.set(bean, fromJson(json, fieldClazz));
			}
		} else {
			// Enums and other unmatched types land here; fromJson swallows the exception and
			// leaves the field as it is.
			throw new Exception("");
		}
	}


	private static boolean isNull(Object object) {
		// Treats the org.json null sentinel the same as Java null for every check in this class.
		return object == null || JSONObject.NULL.equals(object);
	}

	@SuppressWarnings("rawtypes")
	private static boolean isSimpleType(Class clazz) {
		return isBoolean(clazz) || isNumber(clazz) || isString(clazz);
	}

	@SuppressWarnings("rawtypes")
	public static boolean isBoolean(Class clazz) {
		return clazz != null
				&& (boolean.class.isAssignableFrom(clazz) || Boolean.class
						.isAssignableFrom(clazz));
	}

	@SuppressWarnings("rawtypes")
	public static boolean isNumber(Class clazz) {
		return clazz != null
				&& (byte.class.isAssignableFrom(clazz)
						|| short.class.isAssignableFrom(clazz)
						|| int.class.isAssignableFrom(clazz)
						|| long.class.isAssignableFrom(clazz)
						|| float.class.isAssignableFrom(clazz)
						|| double.class.isAssignableFrom(clazz) || Number.class
						.isAssignableFrom(clazz));
	}

	@SuppressWarnings("rawtypes")
	public static boolean isString(Class clazz) {
		return clazz != null
				&& (String.class.isAssignableFrom(clazz)
						|| char.class.isAssignableFrom(clazz) || Character.class
							.isAssignableFrom(clazz));
	}

	@SuppressWarnings("rawtypes")
	private static boolean isBean(Class clazz) {
		// Anything not matched by the other predicates counts as a bean, so this also decides what
		// writeValue serializes field by field.
		return clazz != null && !isSimpleType(clazz) && !isArray(clazz)
				&& !isCollection(clazz) && !Enum.class.isAssignableFrom(clazz);
	}

	@SuppressWarnings("rawtypes")
	public static boolean isArray(Class clazz) {
		return clazz != null && clazz.isArray();
	}

	@SuppressWarnings("rawtypes")
	public static boolean isCollection(Class clazz) {
		return clazz != null && Collection.class.isAssignableFrom(clazz);
	}
}
