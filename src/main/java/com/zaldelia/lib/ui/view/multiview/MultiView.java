/*
 * Plain View whose background color can be applied as a tint over a drawable resource.
 * backgroundResId, set from the MultiLayout attributes or the two-argument setter, chooses the
 * path. Nonzero builds or extends a single TintedStateDrawable that is re-applied on each call;
 * zero uses the standard View color background.
 */
package com.zaldelia.lib.ui.view.multiview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dot.to.dot.connect.puzzle.game.R;
import com.zaldelia.lib.ui.view.TintedStateDrawable;

/**
 * <p>
 * MultiView
 * <p>
 * 状态背景的View实现
 */
public class MultiView extends View {

    /**
     * Set once from attributes, or on each call of the two-argument setter. It is never cleared to
     * 0 except by passing 0 there.
     */
    private int backgroundResId = 0;
    /**
     * Lazily created and then kept, so the view owns one wrapper drawable across all tinted color
     * changes.
     */
    private TintedStateDrawable backgroundDrawable;

    public MultiView(Context context) {
        super(context);
        initAttributes(null);
    }

    public MultiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public MultiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    @SuppressLint("CustomViewStyleable")
    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array =
                    getContext().obtainStyledAttributes(attrs, R.styleable.MultiLayout);
            if (array.hasValue(R.styleable.MultiLayout_resId)) {
                backgroundResId = array.getResourceId(R.styleable.MultiLayout_resId, 0);
            }

            // When present, the color is routed through the override, so a resource id read just
            // above produces a tinted drawable rather than a flat color.
            if (array.hasValue(R.styleable.MultiLayout_normalColor)) {
                setBackgroundColor(array.getColor(R.styleable.MultiLayout_normalColor, -1));
            } else {
                if (backgroundResId != 0) {
                    setBackgroundResource(backgroundResId);
                }
            }
            array.recycle();
        }
    }

    /**
     * Passing 0 as resId falls back to a flat color. Passing another id while a drawable exists
     * adds that resource as a new state.
     */
    public void setBackgroundColor(int resId, int currentColor) {
        backgroundResId = resId;
        setBackgroundColor(currentColor);
    }

    @Override
    public void setBackgroundColor(int color) {
        if (backgroundResId != 0) {
            // The null check separates the very first tinted call, which builds the wrapper, from
            // later ones, which add to it.
            TintedStateDrawable tempDrawable = backgroundDrawable;
            if (tempDrawable == null) {
                backgroundDrawable = new TintedStateDrawable(getContext().getResources().getDrawable(backgroundResId));
                backgroundDrawable.setSelectedColor(color);
            } else {
                backgroundDrawable.addSelectedState(getContext().getResources().getDrawable(backgroundResId), color);
            }
            setBackground(backgroundDrawable);
        } else {
            super.setBackgroundColor(color);
        }
    }

}
