package com.zaldelia.lib.ui.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.Hashtable;
import java.util.Map;

/**
 * 自定义更改颜色
 */

public class TintStateDrawable extends StateListDrawable {

    private Map<Integer, Integer> stateKeys = new Hashtable<>();
    private int defaultColor=Integer.MIN_VALUE, selectedColor;

    public TintStateDrawable(Drawable drawable) {
        // The empty state set matches any state, so this drawable is always shown.
        addState(new int[]{}, drawable);
    }

    public void setColor(int color) {
        // The Integer.MAX_VALUE key marks that a default color is set. The filter is reapplied at
        // once.
        stateKeys.put(Integer.MAX_VALUE, Integer.MAX_VALUE);
        defaultColor = color;
        onStateChange(getState());
    }

    public void addDrawable(Drawable drawable, int color) {
        stateKeys.put(Integer.MAX_VALUE, Integer.MAX_VALUE);
        defaultColor = color;
        addState(new int[]{}, drawable);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean isStateFulled = false;
        for (int key : stateSet) {
            // Any state listed in stateKeys switches the filter to selectedColor.
            if (stateKeys.containsKey(key)) {
                isStateFulled = true;
                break;
            }
        }
        if (isStateFulled) {
            super.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
        } else if (stateKeys != null && stateKeys.containsKey(Integer.MAX_VALUE)) {
            super.setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            super.clearColorFilter();
        }
        return super.onStateChange(stateSet);
    }

    @Override
    public boolean isStateful() {
        // Always stateful, so onStateChange runs on every state change.
        return true;
    }
}
