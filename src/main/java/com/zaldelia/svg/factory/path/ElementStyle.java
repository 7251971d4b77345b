/*
 * Public-field holder for one style's name, value and id.
 */
package com.zaldelia.svg.factory.path;

public class ElementStyle {
    public String styleName;
    public String styleValue;
    public String styleId;
}
