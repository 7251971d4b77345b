/*
 * Builds a module's method table by reflection. Each qualifying method's parameter list is
 * classified, and the method is wrapped in a BridgeMethod keyed by its name.
 */
package com.zenratra.utils.jsbridge;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

final class MethodScanner {

    public static HashMap<String, BridgeMethod> scanMethods(String moduleName, Class claz) {
        HashMap<String, BridgeMethod> handlerMap = new HashMap<>();
        Method[] methods = claz.getDeclaredMethods();
        // Only methods declared on this class are visited, not inherited ones. The modifier test
        // is exact equality, so any method that is also final or synchronized is skipped.
        for (Method method : methods) {
            // 只处理 public static 方法
            if (method.getModifiers() == (Modifier.PUBLIC | Modifier.STATIC)) {
                String name = method.getName();
                if (name == null) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                int paramsType = ParamClassifier.classifyParams(types);
                // The boolean is true for exactly the codes whose signatures end in a JsInvoker
                // (21, 31, 32, 41). Other codes, including -1, are dropped. Overloads share a
                // name, so the one seen last overwrites the others.
                switch (paramsType) {
                    case 11:
                        handlerMap.put(name, BridgeMethod.create(false, moduleName, method, paramsType));
                        break;
                    case 21:
                    case 31:
                    case 32:
                    case 41:
                        handlerMap.put(name, BridgeMethod.create(true, moduleName, method, paramsType));
                        break;

                    case 22:
                    case 23:
                    case 33:
                    case 51:
                        handlerMap.put(name, BridgeMethod.create(false, moduleName, method, paramsType));
                        break;
                    default:
                        break;
                }
            }
        }

        return handlerMap;
    }

    /**
     * True when paramType is targetClz or a subtype of it, so a parameter typed as an Activity
     * subclass matches Activity.
     */
    public static boolean isAssignable(Class paramType, Class targetClz) {
        if (paramType == null || targetClz == null) {
            return false;
        }
        return targetClz.isAssignableFrom(paramType) || targetClz.equals(paramType);
    }
}
