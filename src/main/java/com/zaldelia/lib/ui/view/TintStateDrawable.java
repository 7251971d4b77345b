/*
 * Wraps a base drawable in a state list that tints the whole container with a PorterDuff SRC_ATOP
 * filter and, when the view is selected, swaps in a second drawable. setColor and addDrawable
 * store a color and a marker key, then onStateChange picks the filter and the child on each state
 * change.
 */
package com.zaldelia.lib.ui.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import java.util.Hashtable;
import java.util.Map;

/**
 * 自定义更改颜色
 */

public class TintStateDrawable extends StateListDrawable {

    private Map<Integer, Integer> stateKeys = new Hashtable<>();
    private int defaultColor=Integer.MIN_VALUE, selectedColor;
    private int selectedIndex = -1;

    public TintStateDrawable(Drawable drawable) {
        // The empty state set matches any state, so this drawable shows unless an added one is
        // selected.
        addState(new int[]{}, drawable);
    }

    public void setColor(int color) {
        // The Integer.MAX_VALUE key marks that a default color exists, so onStateChange applies it
        // instead of clearing the filter.
        stateKeys.put(Integer.MAX_VALUE, Integer.MAX_VALUE);
        defaultColor = color;
        // Reapplies the current state so the new filter shows at once.
        onStateChange(getState());
    }

    public void addDrawable(Drawable drawable, int color) {
        stateKeys.put(Integer.MAX_VALUE, Integer.MAX_VALUE);
        defaultColor = color;
        // The child count before adding is the new child's index: after the constructor it is 1.
        selectedIndex = ((DrawableContainerState) getConstantState()).getChildCount();
        addState(new int[]{android.R.attr.state_selected}, drawable);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean isStateFulled = false;
        for (int key : stateSet) {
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
        boolean changed = super.onStateChange(stateSet);
        // The constructor's empty-state entry matches every state first, so the added entry is
        // picked here.
        if (selectedIndex != -1 && StateSet.stateSetMatches(new int[]{android.R.attr.state_selected}, stateSet)) {
            // OR keeps a change already reported by the super call.
            changed |= selectDrawable(selectedIndex);
        }
        return changed;
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
