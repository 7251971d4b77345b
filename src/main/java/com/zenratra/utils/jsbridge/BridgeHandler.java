package com.zenratra.utils.jsbridge;

/**
 * Type of the first parameter of a bridge method of shape 51 (BridgeHandler, String).
 */
public interface BridgeHandler {
}
