/*
 * Calls a public method by name through reflection, either statically on a class loaded by name or
 * on a given object; both paths share invokeMethod.
 */
package com.zenratra.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class MethodInvoker {
	static Object invokeStatic(String clazzName, String methodName,
			Class[] parameterTypes, Object... args)
			throws ClassNotFoundException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		return invokeMethod(Class.forName(clazzName), methodName, null,
				parameterTypes, args);
	}

	static Object invokeInstance(Object object, String methodName,
			Class[] parameterTypes, Object... args)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		return invokeMethod(object.getClass(), methodName, object,
				parameterTypes, args);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object invokeMethod(Class clazz, String methodName,
			Object object, Class[] parameterTypes, Object... args)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		// getMethod finds only public methods, inherited ones included, whose parameter types
		// match exactly. A null receiver works only for static methods, and exceptions from the
		// target arrive wrapped in InvocationTargetException.
		Method method = clazz.getMethod(methodName, parameterTypes);
		return method.invoke(object, args);
	}
}
