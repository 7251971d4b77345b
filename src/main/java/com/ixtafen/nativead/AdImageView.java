/*
 * An image view that reports two events to a callback, each carrying whatever app entry was last
 * set through setPromptApp, which may be null. prompt() fires onPromptShow only once per
 * attachment: the flag it clears is set again only when the view detaches from its window.
 * Attaching fires onWindowAttach, throttled so that attachments close together are reported once.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AdImageView extends AppCompatImageView {

    interface Callback {
        void onPromptShow(AdConfig.AppEntry app);
        void onWindowAttach(AdConfig.AppEntry app);
    }

    private boolean canPrompt = true;
    private AdConfig.AppEntry promptApp;
    private Callback callback;
    private long lastAttachTime;

    public AdImageView(Context context) {
        super(context);
    }
    public AdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void prompt() {
        if (canPrompt && callback != null) {
            canPrompt = false;
            callback.onPromptShow(promptApp);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An attach is reported only when more than 1000 ms of elapsed realtime have passed since
        // the last reported one. For example, attaching again 600 ms after a reported attach is
        // skipped and does not reset the timer.
        if (callback != null && SystemClock.elapsedRealtime() - lastAttachTime > 1000) {
            lastAttachTime = SystemClock.elapsedRealtime();
            callback.onWindowAttach(promptApp);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        canPrompt = true;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPromptApp(AdConfig.AppEntry promptApp) {
        this.promptApp = promptApp;
    }
}
