/*
 * Chainable setup for the bridge: register module classes, set the JavaScript namespace alias, or
 * clear all modules.
 */
package com.zenratra.utils.jsbridge;

public interface BridgeConfig {

    /**
     * 注册module到Bridge
     */
    BridgeConfig registerModules(Class<? extends BridgeModule>... modules);

    /**
     * 设置bridge的命名空间调用时的别名
     */
    BridgeConfig setName(String name);

    /**
     * 清除所有module
     */
    void clearModules();
}
