/*
 * Base for gradient fills, carrying a solid color, a tile mode that starts as CLAMP, and a type
 * code fixed by the constructor. The no-argument and color-string constructors use type 0, while
 * the linear and radial subclasses pass 1 and 2.
 */
package com.zaldelia.svg.factory.path.gradient;

import android.graphics.Color;
import android.graphics.Shader;

public class Gradient {

    private int color;

    /**
     * 模式：  CLAMP // 边缘拉伸
              REPEAT // 重复（平铺）
              MIRROR // 镜像重复
     */
    private Shader.TileMode tileMode = Shader.TileMode.CLAMP;

    private final int type;
    public Gradient(int type){
        this.type = type;
    }
    public Gradient(){
        this(0);
    }
    public Gradient(String color){
        this(0);
        // Color.parseColor throws IllegalArgumentException on an unrecognized string; for example,
        // "#FF0000" gives opaque red.
        this.color = Color.parseColor(color);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Shader.TileMode getTileMode() {
        return tileMode;
    }

    public int getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

}
