/*
 * Preloads four raw sound effects under integer keys into the base player, using the application
 * context. The lazy companion instance is the shared player, and every play method plays through
 * it rather than through its receiver.
 */
package com.ixtafen.zaldelia.dot.art.sound

import com.dot.to.dot.connect.puzzle.game.R
import com.ixtafen.zaldelia.dot.art.MainApplication
import com.zaldelia.utils.sound.SoundPlayer as BaseSoundPlayer

 class SoundPlayer : BaseSoundPlayer() {

    init {
        val soundsRes = mapOf(
            3 to R.raw.m_click,
            8 to R.raw.m_game_over,
            9 to R.raw.m_give_prop,
            4 to R.raw.m_res_done
        )
        loadSounds(MainApplication.getAppContext(), soundsRes)
    }

    fun playClick() {
        instance.playSound(3)
    }

    fun playGiveProp() {
        instance.playSound(9)
    }

    fun playResDone() {
        instance.playSound(4)
    }

    fun playGameOver() {
        instance.playSound(8)
    }

    companion object {

        val instance: SoundPlayer by lazy { SoundPlayer() }
    }
}
