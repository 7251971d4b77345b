/*
 * Holds two static final flags: DEBUG copies DebugFlags.DEBUG when the class loads, and the static
 * block fixes LOG_ENABLED to false.
 */
package com.ixtafen.zaldelia.dot.art.config2;

import com.ixtafen.zaldelia.dot.art.DebugFlags;

/**
 * 应用全局配置类
 * 统一管理 Debug 模式与日志输出开关
 */
public class AppConfig {

    /**
     * 调试模式开关
     */
    public static final boolean DEBUG = DebugFlags.DEBUG;

    /**
     * 日志开关
     */
    public static final boolean LOG_ENABLED;

    static {
        LOG_ENABLED = false;
    }
}
