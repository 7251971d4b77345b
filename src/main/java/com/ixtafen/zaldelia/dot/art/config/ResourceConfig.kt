/*
 * Supplies fixed configuration data: seven sign-in reward entries, six music tracks, and a
 * three-color window taken from a 14-color array by a progress value. The three methods share no
 * state, and each builds its result anew on every call.
 */
package com.ixtafen.zaldelia.dot.art.config

import android.graphics.Color
import com.ixtafen.zaldelia.dot.art.R
import com.ixtafen.zaldelia.dot.art.model.MusicRes
import com.ixtafen.zaldelia.dot.art.model.MusicStateBean
import com.ixtafen.zaldelia.dot.art.model.SignInResBean

object ResourceConfig {

    fun getSignInRewards(): List<SignInResBean> {
        // Entries keep a fixed order. The second argument runs from 1 to 7, and the drawables
        // cycle through prop sets 1, 2 and 3 twice before set 4 on the last entry.
        return listOf(
                SignInResBean(0, 1, R.drawable.ic_prop_1_pop, R.drawable.ic_prop_1_pop_light, 3),
                SignInResBean(2, 2, R.drawable.ic_prop_2_pop, R.drawable.ic_prop_2_pop_light, 2),
                SignInResBean(4, 3, R.drawable.ic_prop_3_pop, R.drawable.ic_prop_3_pop_light, 1),
                SignInResBean(0, 4, R.drawable.ic_prop_1_pop, R.drawable.ic_prop_1_pop_light, 4),
                SignInResBean(2, 5, R.drawable.ic_prop_2_pop, R.drawable.ic_prop_2_pop_light, 3),
                SignInResBean(4, 6, R.drawable.ic_prop_3_pop, R.drawable.ic_prop_3_pop_light, 2),
                SignInResBean(6, 7, R.drawable.ic_prop_4_pop, R.drawable.ic_prop_4_pop_light, 0),
        )
    }

    fun getMusicList(): List<MusicRes> {
        // The first two tracks differ from the rest only in the second MusicStateBean argument,
        // which is 0 for them and 1 for the others.
        return listOf(
                MusicRes(MusicStateBean("1", 0, 0), "adorn/music/music_1.mp3", R.drawable.music_1, R.drawable.music_1_selected),
                MusicRes(MusicStateBean("2", 0, 0), "adorn/music/music_2.mp3", R.drawable.music_2, R.drawable.music_2_selected),
                MusicRes(MusicStateBean("3", 1, 0), "adorn/music/music_3.mp3", R.drawable.music_3, R.drawable.music_3_selected),
                MusicRes(MusicStateBean("4", 1, 0), "adorn/music/music_4.mp3", R.drawable.music_4, R.drawable.music_4_selected),
                MusicRes(MusicStateBean("5", 1, 0), "adorn/music/music_5.mp3", R.drawable.music_5, R.drawable.music_5_selected),
                MusicRes(MusicStateBean("6", 1, 0), "adorn/music/music_6.mp3", R.drawable.music_6, R.drawable.music_6_selected),
        )
    }

    fun colorsForProgress(progress: Float): IntArray {
        // The last two colors repeat the first two, so the three-color window wraps back toward
        // the start.
        val colors = arrayOf(
                Color.parseColor("#FD0000"), Color.parseColor("#FF5C01"),
                Color.parseColor("#FF9000"), Color.parseColor("#FFC502"),
                Color.parseColor("#FFFF00"), Color.parseColor("#A8FF00"),
                Color.parseColor("#28FF01"), Color.parseColor("#00DFFF"),
                Color.parseColor("#0800FE"), Color.parseColor("#5300FE"),
                Color.parseColor("#7E02FF"), Color.parseColor("#FF00FE"),
                Color.parseColor("#FD0000"), Color.parseColor("#FF5C01")
        )

        // Progress is scaled by 11 and rounded up. For example, 0.5 gives 5.5, so position 6 and
        // colors 6, 7 and 8. A progress of 1.0 gives position 11, the last start that leaves room
        // for two more entries.
        val index = progress * 11
        // 向上取整
        val position = index.toInt().let {
            if (it < index) {
                (index + 1).toInt()
            } else {
                it
            }
        }

        return intArrayOf(colors[position], colors[position + 1], colors[position + 2])
    }

}
