package com.zenratra.core.plugin;

/**
 * The helper AppConfig holds (AppConfig.helper); nothing calls a member of it.
 */
public class PluginHelper {
}
