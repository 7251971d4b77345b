/*
 * Anything that can produce JavaScript source for injection into a page.
 */
package com.zenratra.utils.jsbridge;

/**
 * 该接口用于表示一段Js脚本
 */
public interface JsScript {
    public String toScript();
}
