/*
 * A StateListDrawable that shows the constructor's drawable for any state and can switch to a
 * selected-state drawable. On each state change it applies a tint through an SRC_ATOP color
 * filter. The states map serves as a key set, where the key Integer.MAX_VALUE marks that a
 * selected color was given.
 */
package com.zaldelia.lib.ui.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import java.util.Hashtable;
import java.util.Map;

/**
 * 着色状态Drawable
 */
public class TintedStateDrawable extends StateListDrawable {
    private int selectedColor = Integer.MIN_VALUE;
    private int normalColor;
    private Map<Integer, Integer> states = new Hashtable<>();
    private int selectedIndex = -1;

    public TintedStateDrawable(Drawable defaultDrawable) {
        addState(new int[0], defaultDrawable);
    }

    @Override
    public boolean isStateful() {
        // Always reports itself as stateful so owning views pass state changes on, even when only
        // the default entry exists.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean tinted = false;
        for (int state : stateSet) {
            if (states.containsKey(state)) {
                tinted = true;
                break;
            }
        }
        // SRC_ATOP paints the color only over the drawable's non-transparent pixels.
        if (tinted) {
            super.setColorFilter(normalColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            if (states != null && states.containsKey(Integer.MAX_VALUE)) {
                super.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                super.clearColorFilter();
            }
        }
        boolean changed = super.onStateChange(stateSet);
        // The constructor's empty-state entry matches every state first, so the selected entry is
        // picked here.
        if (selectedIndex != -1 && StateSet.stateSetMatches(new int[]{android.R.attr.state_selected}, stateSet)) {
            changed |= selectDrawable(selectedIndex);
        }
        return changed;
    }

    public void setSelectedColor(int color) {
        states.put(Integer.MAX_VALUE, Integer.MAX_VALUE);
        selectedColor = color;
        // Reapplies the filter against the current state so the new color shows without waiting
        // for a state change.
        onStateChange(getState());
    }

    public void addSelectedState(Drawable drawable, int color) {
        states.put(Integer.MAX_VALUE, Integer.MAX_VALUE);
        selectedColor = color;
        // The child count before adding equals the new entry's index, e.g. 1 after the
        // constructor's default entry.
        selectedIndex = ((DrawableContainerState) getConstantState()).getChildCount();
        addState(new int[]{android.R.attr.state_selected}, drawable);
    }
}
