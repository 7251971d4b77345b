/*
 * Plain data holder pairing a float offset with a packed int color.
 */
package com.zaldelia.svg.factory.fill;

// ColorStop主要是描述渐变梯度信息的元素
// 如什么位置（offset表示），增长到什么颜色（stop-color表示）
public class ColorStop {
    public float offset;
    public int color;
}
