/*
 * Once a Lottie composition is loaded, makes the screen animation view visible and plays the
 * composition in it.
 */
package com.ixtafen.zaldelia.dot.art.ui.activity

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition

class LottieSetupAction(private val laScreen: LottieAnimationView) : (LottieComposition) -> Unit {
    override fun invoke(composition: LottieComposition) {
        laScreen.visibility = android.view.View.VISIBLE
        // Set before setComposition so the composition's image layers look up their bitmaps in
        // this assets folder.
        laScreen.setImageAssetsFolder("anim/images_twinkle_starlight/")
        laScreen.setComposition(composition)
        laScreen.playAnimation()
    }
}
