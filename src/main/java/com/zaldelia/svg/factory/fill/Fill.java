/*
 * Base fill value, with an integer type fixed at construction. The default and string constructors
 * use type 0, LinearGradient2 passes 1, and RadialGradient2 passes 2. The tile mode starts as
 * CLAMP and has no setter, and the color is set directly or parsed from a string.
 */
package com.zaldelia.svg.factory.fill;

import android.graphics.Color;
import android.graphics.Shader;

/**
 * 这类元素主要用于颜色就地充填。有自己的类型 3 种：固定颜色、线性渐变、辐射渐变。
 */
public class Fill {
    private final int type;
    private Shader.TileMode tileMode = Shader.TileMode.CLAMP;
    private int color;

    public Fill() {
        this(0);
    }

    public int getColor() {
        return this.color;
    }

    public Shader.TileMode getTileMode() {
        return this.tileMode;
    }

    public int getType() {
        return this.type;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Fill(int type) {
        this.type = type;
    }

    public Fill(String color) {
        this(0);
        // A four-character string is taken as the short #rgb form and each digit is doubled, so
        // "#f0a" becomes "#ff00aa". Any other length is passed to Color.parseColor unchanged,
        // which throws IllegalArgumentException for formats it does not recognise. A null string
        // fails on length().
        if (color.length() == 4) {
            // #rgb -> #rrggbb
            color = "#" + color.charAt(1) + color.charAt(1)
                    + color.charAt(2) + color.charAt(2)
                    + color.charAt(3) + color.charAt(3);
        }

        this.color = Color.parseColor(color);
    }
}
