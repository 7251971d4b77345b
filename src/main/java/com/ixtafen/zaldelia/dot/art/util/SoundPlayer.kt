package com.ixtafen.zaldelia.dot.art.util

import android.os.Handler
import android.os.Looper
import com.ixtafen.zaldelia.dot.art.MainApplication
import com.ixtafen.zaldelia.dot.art.config.SPConfig
import com.ixtafen.zaldelia.dot.art.sound.SoundManager

object SoundPlayer {
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance is kept so removeCallbacks can match the one posted by
     * scheduleStopSound.
     */
    private val stopSoundRunnable: Runnable = Runnable { stopSound() }

    fun cancelStopSound() {
        mainHandler.removeCallbacks(stopSoundRunnable)
    }

    fun playSoundIfEnabled() {
        if (SPConfig.IS_OPEN_SOUND.getValue<Boolean>()) {
            SoundManager.getInstance().playGameOver()
        }
    }

    fun stopSound() {
        SoundManager.getInstance().stopPlayback()
    }

    fun playSound(path: Any, isLooping: Boolean) {
        // The source is set even when music is off, so a later playMusicIfEnabled plays it.
        SoundManager.getInstance().setSource(MainApplication.getAppContext(), path, isLooping)
        if (SPConfig.IS_OPEN_MUSIC.getValue<Boolean>()) {
            SoundManager.getInstance().playMusic()
        }
    }

    fun pauseSound() {
        if (SPConfig.IS_OPEN_SOUND.getValue<Boolean>()) {
            SoundManager.getInstance().playGiveProp()
        }
    }

    fun playTapSound() {
        if (SPConfig.IS_OPEN_SOUND.getValue<Boolean>()) {
            SoundManager.getInstance().playResDone()
        }
    }

    fun playMusicIfEnabled() {
        if (SPConfig.IS_OPEN_MUSIC.getValue<Boolean>()) {
            SoundManager.getInstance().playMusic()
        }
    }

    fun scheduleStopSound() {
        // Stops playback after 800 ms unless cancelStopSound runs first.
        mainHandler.postDelayed(stopSoundRunnable, 800)
    }


    fun playCompleteSound() {
        if (SPConfig.IS_OPEN_SOUND.getValue<Boolean>()) {
            SoundManager.getInstance().playClick()
       }
    }
}
