/*
 * Text view whose background color can be turned into a tinted state drawable built from a
 * resource. The resource id comes from the MultiLayout attributes or from the two-argument setter.
 * While it is nonzero, each setBackgroundColor call feeds the color into a single shared
 * TintedStateDrawable and re-applies it. With no id, the call behaves like the ordinary text view
 * method.
 */
package com.zaldelia.lib.ui.view.multiview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dot.to.dot.connect.puzzle.game.R;
import com.zaldelia.lib.ui.view.TintedStateDrawable;

/**
 * <p>
 * MultiAppCompatTextView
 * <p>
 * 状态背景的AppCompatTextView实现
 *
 */
public class MultiAppCompatTextView extends AppCompatTextView {

    /**
     * Nonzero selects the tinted path in setBackgroundColor; 0 is the default.
     */
    private int backgroundResId = 0;
    private TintedStateDrawable backgroundDrawable;

    public MultiAppCompatTextView(Context context) {
        super(context);
        // With no attribute set nothing is read, so the view keeps plain color behaviour until the
        // two-argument setter supplies a resource.
        initAttributes(null);
    }

    public MultiAppCompatTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public MultiAppCompatTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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

            if (array.hasValue(R.styleable.MultiLayout_normalColor)) {
                // The -1 fallback is never used, because hasValue was checked first.
                setBackgroundColor(array.getColor(R.styleable.MultiLayout_normalColor, -1));
            } else {
                if (backgroundResId != 0) {
                    setBackgroundResource(backgroundResId);
                }
            }
            // TypedArray instances are pooled, so this one must be recycled once reading is done.
            array.recycle();
        }
    }

    public void setBackgroundColor(int resId, int currentColor) {
        backgroundResId = resId;
        setBackgroundColor(currentColor);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Example: setBackgroundColor(id, red) followed by setBackgroundColor(blue) first builds
        // the drawable with red as its selected color. It then adds a second state, from a freshly
        // loaded copy of the same resource, tinted blue, and sets the drawable as the background
        // again.
        if (backgroundResId != 0) {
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
