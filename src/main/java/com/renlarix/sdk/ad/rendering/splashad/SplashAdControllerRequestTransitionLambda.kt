/*
 * Makes the controller's web view visible and detaches the optional image view from its parent.
 * Runs as a no-argument callback and logs any thrown error instead of propagating it.
 */
package com.renlarix.sdk.ad.rendering.splashad

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.exception.ExceptionHandlingStrategy

class SplashAdControllerRequestTransitionLambda(
    private val imageView: ImageView?,
    private val controller: SplashAdController
) :
    () -> Unit {
    override fun invoke() {
        // Fixed locally, so every caught failure in this callback is logged.
        val strategy = ExceptionHandlingStrategy.LogAndIgnore
        try {
            // Runs before the removal, so the web view stays visible even if detaching the image
            // throws.
            controller.webView.visibility = View.VISIBLE
            (imageView?.parent as? ViewGroup)?.removeView(imageView)
        } catch (e: Throwable) {
            // Failures are handled according to the chosen strategy instead of propagating
            when (strategy) {
                ExceptionHandlingStrategy.LogAndIgnore -> StabilityHelper.logException("[Automatically caught]", e)
                ExceptionHandlingStrategy.Ignore -> Unit
            }
        }
    }
}
