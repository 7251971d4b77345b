/*
 * Gives a view press feedback: touch down animates it to the given scale about its center, and
 * release or cancel animates it back to full size.
 */
package com.zaldelia.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

public class ScaleTouchHelper {
    /**
     * Runs linearly for 20 ms and holds the end scale through fillAfter, so the view stays scaled
     * while the finger is down.
     */
    private static ScaleAnimation createScaleAnimation(float from, float to) {
        ScaleAnimation animation = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(20);
        animation.setFillAfter(true);
        return animation;
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void setScaleOnTouch(View view, float scale) {
        if (view == null)
            return;
        // Both animations are built once per call and reused on every touch of this view.
        ScaleAnimation animScale1 = createScaleAnimation(1, scale);
        ScaleAnimation animScale2 = createScaleAnimation(scale, 1);

        view.setOnTouchListener((v, event) -> {
            // ACTION_MASK strips the pointer index, so extra fingers report ACTION_POINTER_DOWN or
            // ACTION_POINTER_UP and start neither animation.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    view.clearAnimation();
                    view.startAnimation(animScale1);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.clearAnimation();
                    view.startAnimation(animScale2);
                    break;
            }
            // Returning false leaves the event unconsumed, so click handling on the view still
            // runs.
            return false;
        });
    }
}
