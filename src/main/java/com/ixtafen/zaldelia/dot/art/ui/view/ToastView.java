/*
 * Shows a short text message in a view inflated from a ViewStub in the given root, fading it in
 * and out over 160 ms. showAnimated hides any current message, sets the text and posts a fade-in
 * 80 ms later. When the fade-in ends, a fade-out is posted 1800 ms later, and its end sets the
 * view to GONE. showImmediately shows the text without animation and schedules no hide, so the
 * message stays until hide() or another show. The two Runnables are created once in setUp and
 * reused, so removeCallbacks can cancel them.
 */
package com.ixtafen.zaldelia.dot.art.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatTextView;

import com.dot.to.dot.connect.puzzle.game.R;

/**
 * 带渐显渐隐动画的提示信息
 */
public class ToastView {

    private Context context;
    private View rootView;
    private View container;
    private AppCompatTextView textView;
    private Runnable showTask;
    private Runnable hideTask;

    public ToastView(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    private void fadeIn() {
        container.setVisibility(View.VISIBLE);
        final AlphaAnimation alphaAnimation = createAlphaAnimation(0f, 1f, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing first keeps at most one pending hide, so an earlier timer cannot cut a
                // new message short.
                container.removeCallbacks(hideTask);
                // 1.8秒后自动隐藏提示信息
                container.postDelayed(hideTask, 1800);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        container.startAnimation(alphaAnimation);
    }

    private Runnable createFadeInTask() {
        return () -> {
            fadeIn();
        };
    }

    private void setUp() {
        // Runs only while textView is unset, in practice on the first show. Making the stub
        // visible inflates its layout, whose root is then looked up as the container.
        ViewStub viewStub = rootView.findViewById(R.id.vs_toast);
        viewStub.setVisibility(View.VISIBLE);
        container = rootView.findViewById(R.id.vs_toast_al);
        // The container and the text view are the same inflated view.
        textView = (AppCompatTextView) container;
        showTask = createFadeInTask();
        hideTask = createFadeOutTask();
    }

    private void fadeOut() {
        final AlphaAnimation alphaAnimation = createAlphaAnimation(1f, 0f, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        container.startAnimation(alphaAnimation);
    }

    private AlphaAnimation createAlphaAnimation(float fromAlpha, float toAlpha, Animation.AnimationListener listener) {
        final AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(160L);
        // The final alpha is kept after the animation ends, so a faded-out view stays transparent
        // until clearAnimation runs.
        animation.setFillAfter(true);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        return animation;

    }

    private Runnable createFadeOutTask() {
        return () -> {
            fadeOut();
        };
    }

    public void showAnimated(String str) {
        // 首次兼容没有调用setUp
        if (textView == null) {
            setUp();
        }

        // 第一时间隐藏之前的提示信息
        container.removeCallbacks(showTask);
        container.removeCallbacks(hideTask);
        // Drops any running fade and its kept alpha before the view is hidden, so the next fade
        // starts from a clean state.
        container.clearAnimation();
        container.setVisibility(View.GONE);

        textView.setText(str);

        // 等待上次提示完全消失
        container.postDelayed(showTask, 80);
    }

    /**
     * Dispatches to the animated or the immediate path.
     */
    public void show(String srt, boolean animated) {
        if (animated) {
            showAnimated(srt);
        } else {
            showImmediately(srt);
        }
    }

    public void showImmediately(String str) {
        // 首次兼容没有调用setUp
        if (textView == null) {
            setUp();
        }

        textView.setText(str);

        container.removeCallbacks(showTask);
        container.removeCallbacks(hideTask);
        container.clearAnimation();
        // Shown at full alpha, with both pending tasks cancelled.
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Before the first show nothing is set up, so there is nothing to hide.
        if (container == null) {
            return;
        }
        container.removeCallbacks(showTask);
        container.removeCallbacks(hideTask);
        // A zero delay runs the fade-out on the next pass of the view's message queue rather than
        // inline.
        container.postDelayed(hideTask, 0);
    }
}
