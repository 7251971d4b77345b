package com.ixtafen.zaldelia.dot.art.ui.view

import android.graphics.PointF
import android.graphics.RadialGradient

/**
 * 星簇对象，包含中心位置、旋转角度与全部星点
 */
internal class StarCluster(
    private val key: String,
    var radius: Float,
    val center: PointF,
    var spin: Float,
    var offset: Float,
    var gradient: RadialGradient?,
    val stars: MutableList<StarParticle>
)
