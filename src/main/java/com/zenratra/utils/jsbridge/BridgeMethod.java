package com.zenratra.utils.jsbridge;

import java.lang.reflect.Method;

/**
 * One bridged method of a module, as found by MethodScanner.
 */
public class BridgeMethod {

    private boolean withInvoker;
    private String moduleName;
    private Method method;
    private int paramsType;

    /**
     * withInvoker is true for the shapes that take a JsInvoker; paramsType is ParamClassifier's
     * shape code.
     */
    public static BridgeMethod create(boolean withInvoker, String moduleName, Method method, int paramsType) {
        BridgeMethod bridgeMethod = new BridgeMethod();
        bridgeMethod.withInvoker = withInvoker;
        bridgeMethod.moduleName = moduleName;
        bridgeMethod.method = method;
        bridgeMethod.paramsType = paramsType;
        return bridgeMethod;
    }

    public String getReadyFunctionName() {
        return BridgeManager.getInstance().getReadyFunctionName();
    }
}
