package com.zenratra.utils.jsbridge;

/**
 * A group of public static methods that JS can call, registered by class through
 * BridgeConfig.registerModules (which needs a no-argument constructor).
 */
public interface BridgeModule {

    /**
     * The JS name space of the module's methods; must not be empty.
     */
    String getModuleName();
}
