/*
 * Wraps the SoundPlayer singleton so that playback follows the music and sound switches stored in
 * SPConfig, and defers releasing the player. scheduleRelease queues the release 800 ms ahead on a
 * shared Handler. cancelDelayedRelease removes it, so a cancel within that window keeps the player
 * alive.
 */
package com.ixtafen.zaldelia.dot.art.util

import android.os.Handler
import com.ixtafen.zaldelia.dot.art.MainApplication
import com.ixtafen.zaldelia.dot.art.config2.SPConfig
import com.ixtafen.zaldelia.dot.art.sound.SoundPlayer

/**
 * 声音管理工具,例如播放音乐和播放音效
 * */
object SoundManager {
  /**
   * Handler() binds to the looper of the thread that first touches this object, so that thread
   * must have one, and the delayed release runs there.
   */
  private val handler: Handler = Handler()
  private val releaseRunnable: Runnable = Runnable { releaseSoundPlayer() }

  fun cancelDelayedRelease() {
    handler.removeCallbacks(releaseRunnable)
  }

  fun scheduleRelease() {
    // Each call queues another copy; removeCallbacks clears all of them.
    handler.postDelayed(releaseRunnable, 800)
  }

  fun releaseSoundPlayer() {
    SoundPlayer.getInstance().release()
  }


  fun playMusicIfEnabled() {
    // 检查播放音乐
    if ((SPConfig.IS_OPEN_MUSIC.getValue() as Boolean)) SoundPlayer.getInstance().playMusic()
  }

  fun playSoundIfEnabled() {
    // 检查播放音效
    if ((SPConfig.IS_OPEN_SOUND.getValue() as Boolean)) SoundPlayer.getInstance().playSound()
  }

  fun startSoundIfEnabled() {
    // 检查播放音效
    if ((SPConfig.IS_OPEN_SOUND.getValue() as Boolean)) SoundPlayer.getInstance().startSounds()
  }

  fun stopSoundIfEnabled() {
    // 检查播放音效
    if ((SPConfig.IS_OPEN_SOUND.getValue() as Boolean)) SoundPlayer.getInstance().stopSounds()
  }

  fun resumeSoundIfEnabled() {
    // 检查播放音效
    if ((SPConfig.IS_OPEN_SOUND.getValue() as Boolean)) SoundPlayer.getInstance().resumeSounds()
  }

  fun playAudio(path: Any, loop: Boolean) {
    // Media is loaded whatever the music switch says; only playback is gated.
    SoundPlayer.getInstance().loadMedia(MainApplication.getAppContext(), path, loop)
    if ((SPConfig.IS_OPEN_MUSIC.getValue() as Boolean)) SoundPlayer.getInstance().playMusic()
  }
}
