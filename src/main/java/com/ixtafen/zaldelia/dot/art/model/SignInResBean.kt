/*
 * Holds one sign-in entry: its type, a day of week, a drawable, a raw animation resource and a
 * give count.
 */
package com.ixtafen.zaldelia.dot.art.model

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes

class SignInResBean(
    val type: Int,
    val dayOfWeek: Int,
    @DrawableRes val resId: Int,
    @RawRes val animId: Int,
    val giveCount: Int
) {
    /**
     * Allowed values for type; the constructor does not check against them.
     */
    object ResType {
        const val TIP = 0
        const val DONE_TEN = 2
        const val DONE_ALL = 4
        const val GIVE_ALL = 6
    }
}
