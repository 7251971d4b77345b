/*
 * A no-argument callback that does nothing when invoked, for use where a transition action is
 * required.
 */
package com.renlarix.sdk.ad.rendering.splashad

internal object SplashAdControllerRequestTransitionEmpty :
    () -> Unit {
    override fun invoke() {
    }
}
