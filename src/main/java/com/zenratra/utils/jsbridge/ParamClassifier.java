/*
 * Turns a method's parameter types into a numeric signature code that MethodScanner uses to decide
 * whether and how to expose the method. The tens digit is the parameter count, except 51, which
 * has two parameters; -1 means no supported shape. Each parameter may be the listed type or a
 * subclass of it.
 */
package com.zenratra.utils.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

public class ParamClassifier {

    /**
     * 根据参数的个数和类型判断方法的类型
     */
    public static int classifyParams(Class<?>[] paramTypes) {
        // A null list, an empty list and any list of five or more parameters all end at -1.
        if (paramTypes != null && paramTypes.length > 0) {
            boolean result;
            int len = paramTypes.length;
            switch (len) {
                case 1:
                    // A single String parameter gives 11.
                    result = MethodScanner.isAssignable(paramTypes[0], String.class);
                    if (result) {
                        return 11;
                    }
                    break;
                // Two parameters: (BridgeHandler, String) gives 51, (String, JsInvoker) 21,
                // (Activity, String) 22 and (WebView, String) 23. The tests run in this order and
                // the first match wins, so a type that is both a BridgeHandler and an Activity
                // yields 51.
                case 2:
                    boolean isCb = MethodScanner.isAssignable(paramTypes[0], BridgeHandler.class)
                    && MethodScanner.isAssignable(paramTypes[1], String.class);
                    if (isCb) {
                        return 51;
                    }

                    isCb = MethodScanner.isAssignable(paramTypes[0], String.class)
                            && MethodScanner.isAssignable(paramTypes[1], JsInvoker.class);
                    if (isCb) {
                        return 21;
                    }


                    isCb = MethodScanner.isAssignable(paramTypes[0], Activity.class)
                            && MethodScanner.isAssignable(paramTypes[1], String.class);
                    if (isCb) {
                        return 22;
                    }

                    isCb = MethodScanner.isAssignable(paramTypes[0], WebView.class)
                            && MethodScanner.isAssignable(paramTypes[1], String.class);
                    if (isCb) {
                        return 23;
                    }
                    break;
                // Three parameters: (Activity, String, JsInvoker) gives 31, (WebView, String,
                // JsInvoker) 32 and (Activity, WebView, String) 33.
                case 3:
                    boolean isCase31 = MethodScanner.isAssignable(paramTypes[0], Activity.class)
                            && MethodScanner.isAssignable(paramTypes[1], String.class)
                            && MethodScanner.isAssignable(paramTypes[2], JsInvoker.class);
                    if (isCase31) {
                        return 31;
                    }

                    isCase31 = MethodScanner.isAssignable(paramTypes[0], WebView.class)
                            && MethodScanner.isAssignable(paramTypes[1], String.class)
                            && MethodScanner.isAssignable(paramTypes[2], JsInvoker.class);
                    if (isCase31) {
                        return 32;
                    }

                    isCase31 = MethodScanner.isAssignable(paramTypes[0], Activity.class)
                            && MethodScanner.isAssignable(paramTypes[1], WebView.class)
                            && MethodScanner.isAssignable(paramTypes[2], String.class);
                    if (isCase31) {
                        return 33;
                    }
                    break;
                // Four parameters match only (Activity, WebView, String, JsInvoker), which gives
                // 41. No case follows, so a non-match here reaches the -1 below.
                case 4:
                    boolean isCase41 = MethodScanner.isAssignable(paramTypes[0], Activity.class)
                            && MethodScanner.isAssignable(paramTypes[1], WebView.class)
                            && MethodScanner.isAssignable(paramTypes[2], String.class)
                            && MethodScanner.isAssignable(paramTypes[3], JsInvoker.class);
                    if (isCase41) {
                        return 41;
                    }
            }
        }
        // Also reached when a list of one to four parameters matches none of the shapes, for
        // example (int) or (String, String).
        return -1;
    }

}
