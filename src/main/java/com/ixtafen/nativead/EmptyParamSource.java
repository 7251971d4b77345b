/*
 * Answers every key with the empty string, whatever the key.
 */
package com.ixtafen.nativead;

class EmptyParamSource implements StringTransform {

    public static EmptyParamSource INSTANCE = new EmptyParamSource();

    @Override
    public String transform(String key) {
        return "";
    }
}
