/*
 * Process-wide registry for the bridge. It maps each module name to its scanned callable methods,
 * keeps the script classes to inject, and derives the bridge name and the JavaScript
 * ready-function name. Each module class is instantiated once at registration to read its name,
 * and MethodScanner then builds the method table from the class.
 */
package com.zenratra.utils.jsbridge;

import android.text.TextUtils;

import com.zenratra.utils.AppLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 管理所有源生支持处理的Js事件
 */
class BridgeManager implements BridgeConfig {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile BridgeManager instance;

    private Set<Class<? extends JsScript>> scriptClasses = new HashSet<>();
    /**
     * 自定义的Ready函数名
     */
    private String defaultName;

    /**
     * Key: 名空间名 Value: module
     */
    private Map<String, HashMap<String, BridgeMethod>> modules;
    private String name;

    private BridgeManager() {
        modules = new HashMap<>();
    }

    public static BridgeManager getInstance() {
        if (instance == null) {
            synchronized (BridgeManager.class) {
                if (instance == null) {
                    instance = new BridgeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live set, so changes made through it affect later reads.
     */
    public Set<Class<? extends JsScript>> getScriptClasses() {
        return scriptClasses;
    }

    @Override
    public BridgeConfig registerModules(Class<? extends BridgeModule>... classes) {
        if (classes == null || classes.length <= 0) {
            return this;
        }
        // Each class is handled on its own: a missing no-arg constructor, a failing constructor or
        // an empty module name is logged and skipped without stopping the others. If a name is
        // already registered, the first module's methods are kept.
        for (Class clz : classes) {
            try {
                BridgeModule module = (BridgeModule) clz.newInstance();
                String moduleName = module.getModuleName();
                if (TextUtils.isEmpty(moduleName)) {
                    throw new NullPointerException("moduleName can not be empty");
                }
                if (!modules.containsKey(moduleName)) {
                    modules.put(moduleName, MethodScanner.scanMethods(moduleName, clz));
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        return this;
    }

    public BridgeConfig addScripts(Class<? extends JsScript>... classes) {
        if (classes == null || classes.length <= 0) {
            return this;
        }
        // Because this is a set, adding the same class twice keeps one entry.
        Collections.addAll(scriptClasses, classes);
        return this;
    }


    public Map<String, HashMap<String, BridgeMethod>> getModules() {
        return modules;
    }

    @Override
    public BridgeConfig setName(String name) {
        this.name = name;
        return this;
    }

    public String getNameOrDefault() {
        return TextUtils.isEmpty(this.name) ? "JsBridge" : this.name;
    }

    @Override
    public void clearModules() {
        modules.clear();
    }

    /**
     * With no custom name, the result is "on" plus the bridge name plus "Ready": onJsBridgeReady
     * by default, or onAppReady after setName("App").
     */
    public String getReadyFunctionName() {
        if (TextUtils.isEmpty(defaultName)) {
            return String.format("on%sReady", getNameOrDefault());
        } else {
            return defaultName;
        }
    }
}
