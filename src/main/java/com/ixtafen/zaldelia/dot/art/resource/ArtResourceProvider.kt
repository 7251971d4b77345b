/*
 * Static resource catalog: six music tracks with asset paths and icon pairs, seven sign-in
 * rewards, and a three-color gradient picked by a ratio. Each call builds new objects, so nothing
 * is shared between calls.
 */
package com.ixtafen.zaldelia.dot.art.resource

import android.graphics.Color
import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.model.MusicRes
import com.ixtafen.zaldelia.dot.art.model.MusicStateBean
import com.ixtafen.zaldelia.dot.art.model.SignInResBean
import kotlin.math.ceil

object ArtResourceProvider {
    /**
     * Tracks 1 and 2 pass 0 as the second MusicStateBean argument and tracks 3 to 6 pass 1; every
     * track passes 0 as the third.
     */
    fun getMusicList(): List<MusicRes> = listOf(
        MusicRes(
            MusicStateBean("1", 0, 0),
            "adorn/music/music_1.mp3",
            R.drawable.music_1,
            R.drawable.music_1_selected
        ),
        MusicRes(
            MusicStateBean("2", 0, 0),
            "adorn/music/music_2.mp3",
            R.drawable.music_2,
            R.drawable.music_2_selected
        ),
        MusicRes(
            MusicStateBean("3", 1, 0),
            "adorn/music/music_3.mp3",
            R.drawable.music_3,
            R.drawable.music_3_selected
        ),
        MusicRes(
            MusicStateBean("4", 1, 0),
            "adorn/music/music_4.mp3",
            R.drawable.music_4,
            R.drawable.music_4_selected
        ),
        MusicRes(
            MusicStateBean("5", 1, 0),
            "adorn/music/music_5.mp3",
            R.drawable.music_5,
            R.drawable.music_5_selected
        ),
        MusicRes(
            MusicStateBean("6", 1, 0),
            "adorn/music/music_6.mp3",
            R.drawable.music_6,
            R.drawable.music_6_selected
        ),
    )

    /**
     * The second field runs 1 to 7 in order; icons cycle props 1 to 3 twice, then prop 4 on the
     * last entry.
     */
    fun getSignInRewards(): List<SignInResBean> = listOf(
        SignInResBean(
            0,
            1,
            R.drawable.ic_prop_1_pop,
            R.drawable.ic_prop_1_pop_light,
            3
        ),
        SignInResBean(
            2,
            2,
            R.drawable.ic_prop_2_pop,
            R.drawable.ic_prop_2_pop_light,
            2
        ),
        SignInResBean(
            4,
            3,
            R.drawable.ic_prop_3_pop,
            R.drawable.ic_prop_3_pop_light,
            1
        ),
        SignInResBean(
            0,
            4,
            R.drawable.ic_prop_1_pop,
            R.drawable.ic_prop_1_pop_light,
            4
        ),
        SignInResBean(
            2,
            5,
            R.drawable.ic_prop_2_pop,
            R.drawable.ic_prop_2_pop_light,
            3
        ),
        SignInResBean(
            4,
            6,
            R.drawable.ic_prop_3_pop,
            R.drawable.ic_prop_3_pop_light,
            2
        ),
        SignInResBean(
            6,
            7,
            R.drawable.ic_prop_4_pop,
            R.drawable.ic_prop_4_pop_light,
            0
        ),
    )

    fun getGradientColors(ratio: Float): IntArray {
        // The last two colors repeat the first two, so the window starting at index 11 ends on the
        // same red and orange the list begins with.
        val colorArgbArr = arrayOf(
            Color.parseColor("#FD0000"),
            Color.parseColor("#FF5C01"),
            Color.parseColor("#FF9000"),
            Color.parseColor("#FFC502"),
            Color.parseColor("#FFFF00"),
            Color.parseColor("#A8FF00"),
            Color.parseColor("#28FF01"),
            Color.parseColor("#00DFFF"),
            Color.parseColor("#0800FE"),
            Color.parseColor("#5300FE"),
            Color.parseColor("#7E02FF"),
            Color.parseColor("#FF00FE"),
            Color.parseColor("#FD0000"),
            Color.parseColor("#FF5C01"),
        )
        // size minus 3 is 11, the highest start that leaves room for three colors, so ratio is
        // expected in 0..1; a ratio of 1 maps to indices 11, 12 and 13.
        val pos = ratio * (colorArgbArr.size - 3)
        val targetGradientColors = IntArray(3)
        // ceil rounds any fraction up: ratio 0.5 gives pos 5.5, start 6 and colors 6 to 8, and
        // ratio 0.01 already starts at 1.
        targetGradientColors[0] = colorArgbArr[ceil(pos).toInt()]
        targetGradientColors[1] = colorArgbArr[ceil(pos).toInt() + 1]
        targetGradientColors[2] = colorArgbArr[ceil(pos).toInt() + 2]
        return targetGradientColors
    }
}
