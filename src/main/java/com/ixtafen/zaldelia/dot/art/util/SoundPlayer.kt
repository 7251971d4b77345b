/*
 * Wraps the shared sound singleton behind preference checks. Effect methods play only when
 * IS_OPEN_SOUND is set, and music starts only when IS_OPEN_MUSIC is set. A main-looper Handler
 * delays pausePlayback by 800 ms through a single Runnable, which cancelStopSound can remove
 * before it runs.
 */
package com.ixtafen.zaldelia.dot.art.util

import android.os.Handler
import android.os.Looper
import com.ixtafen.zaldelia.dot.art.MainApplication
import com.ixtafen.zaldelia.dot.art.config.SPConfig
import com.ixtafen.zaldelia.dot.art.sound.SoundPlayer as SoundManager

object SoundPlayer {
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Keeping one Runnable instance lets removeCallbacks match exactly what scheduleStopSound
     * posted. Scheduling again without cancelling queues a second run.
     */
    private val stopSoundRunnable: Runnable = Runnable { stopSound() }

    fun cancelStopSound() {
        mainHandler.removeCallbacks(stopSoundRunnable)
    }

    fun playSoundIfEnabled() {
        if (SPConfig.IS_OPEN_SOUND.getValue<Boolean>()) {
            SoundManager.instance.playGameOver()
        }
    }

    fun stopSound() {
        SoundManager.instance.pausePlayback()
    }

    /**
     * The source is replaced whether or not music is enabled; only starting playback is gated by
     * the preference.
     */
    fun playSound(path: Any, isLooping: Boolean) {
        SoundManager.instance.setSource(MainApplication.getAppContext(), path, isLooping)
        if (SPConfig.IS_OPEN_MUSIC.getValue<Boolean>()) {
            SoundManager.instance.startPlayback()
        }
    }

    fun pauseSound() {
        if (SPConfig.IS_OPEN_SOUND.getValue<Boolean>()) {
            SoundManager.instance.playGiveProp()
        }
    }

    fun playTapSound() {
        if (SPConfig.IS_OPEN_SOUND.getValue<Boolean>()) {
            SoundManager.instance.playResDone()
        }
    }

    fun playMusicIfEnabled() {
        if (SPConfig.IS_OPEN_MUSIC.getValue<Boolean>()) {
            SoundManager.instance.startPlayback()
        }
    }

    fun scheduleStopSound() {
        // Both posting here and cancelling in cancelStopSound go through the main looper, so a
        // cancel that arrives within the 800 ms prevents the pause.
        mainHandler.postDelayed(stopSoundRunnable, 800)
    }


    fun playCompleteSound() {
        if (SPConfig.IS_OPEN_SOUND.getValue<Boolean>()) {
            SoundManager.instance.playClick()
       }
    }
}
