/*
 * Data holder with three public string fields and no behaviour of its own.
 */
package com.zaldelia.svg.factory.element;

// 一些属性
public class StyleAttributes {
    public String first;
    public String second;
    public String third;
}
