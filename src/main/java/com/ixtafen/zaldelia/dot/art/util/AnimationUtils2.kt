package com.ixtafen.zaldelia.dot.art.util

import android.view.View

/**
 * 判断 View 是否有动画且该动画尚未结束
 */
val View.isAnimating: Boolean
    get() = animation != null && !animation.hasEnded()
