package com.ixtafen.zaldelia.dot.art;

/**
 * Debug(调试) 旗标 存储类.
 */
public final class DebugFlags {

    /**
     * 旗标: Debug(调试使用)功能开关.
     */
    public static final Boolean DEBUG = false;
}
