/*
 * Single-method contract mapping one string value to another.
 */
package com.ixtafen.nativead;

public interface StringTransform {
    String transform(String value);
}
