/*
 * Adapts an EWBaseAdActivity to a Kotlin Function0, so the callback handed to AdManager.init
 * forwards each invoke to that activity's onAdComplete.
 */
package com.zaldelia.lib.ixtafen.ui;

import kotlin.jvm.functions.Function0;

public final class AdCompletionCallback implements Function0<Object> {
    public final EWBaseAdActivity activity;

    @Override
    public final Object invoke() {
        return this.activity.onAdComplete();
    }

    public AdCompletionCallback(EWBaseAdActivity activity) {
        this.activity = activity;
    }
}
