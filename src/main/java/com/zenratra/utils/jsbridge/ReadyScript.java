/*
 * Builds JavaScript that calls the page's ready function 100 ms later if one is defined, ignoring
 * any error.
 */
package com.zenratra.utils.jsbridge;

/**
 * 触发Js端的Ready回调，通知Js端可以开始调用Native端代码
 */
class ReadyScript implements JsScript {

    BridgeManager manager = BridgeManager.getInstance();

    @Override
    public String toScript() {
        return "try{var ready = window." + manager.getReadyFunctionName() +
                ";if(ready && typeof(ready) === 'function'){setTimeout(ready, 100)}}catch(e){};";
    }
}
