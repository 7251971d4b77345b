package com.ixtafen.zaldelia.dot.art.ui.view

/**
 * 星星粒子（位置、透明度、动画参数等）
 */
internal class StarParticle(
    val startValue: Float,
    val endValue: Float,
    val delay: Float,
    val duration: Float,
    var progress: Float,
    var alpha: Float
)
