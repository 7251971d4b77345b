package com.zenratra.core.plugin;

/**
 * An entry of AppConfig.providerList; nothing reads a member of it.
 */
public class CtrlRule {
}
