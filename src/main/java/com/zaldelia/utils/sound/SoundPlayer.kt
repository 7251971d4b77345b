/*
 * Combines a MediaPlayer for one looping background track with a SoundPool for short effects
 * addressed by caller-chosen keys. setSource must run before startPlayback or pausePlayback, which
 * do nothing unless the last source was prepared. loadSounds must run before playSound, which does
 * nothing until a load completes. Subclasses pick maxStreams, the number of effects the pool plays
 * at once.
 */
package com.zaldelia.utils.sound

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Build
import com.zaldelia.utils.DebugLog

abstract class SoundPlayer(private val maxStreams: Int = 1) {
    private var prepared: Boolean = false
    private var loaded = false
    private val mediaPlayer: MediaPlayer = MediaPlayer()
    private val soundPool: SoundPool
    /**
     * Maps caller keys to the sample ids the pool returns from load.
     */
    private val soundIds = HashMap<Int, Int>()

    /**
     * Returning false tells MediaPlayer the error was not handled, so its completion listener is
     * invoked.
     */
    private fun onPlayerError(player: MediaPlayer, what: Int, extra: Int): Boolean {
        DebugLog.log("mp", what, extra)
        return false
    }

    /**
     * Any completed load sets the flag, whatever its status.
     */
    private fun onSoundLoaded(soundPlayer: SoundPlayer, pool: SoundPool, id: Int, status: Int) {
        soundPlayer.loaded = true
    }

    fun startPlayback() {
        if (prepared && !mediaPlayer.isPlaying) {
            mediaPlayer.start()
        }
    }

    /**
     * Throws if the key was never passed to loadSounds; plays at full volume on both channels,
     * with priority 1, no loop and normal rate.
     */
    fun playSound(soundKey: Int) {
        if (loaded) {
            soundPool.play(soundIds[soundKey]!!, 1.0f, 1.0f, 1, 0, 1.0f)
        }
    }

    fun loadSounds(context: Context, sounds: Map<Int, Int>) {
        for (sound in sounds) {
            soundIds[sound.key] = soundPool.load(context.applicationContext, sound.value, 1)
        }
        soundPool.setOnLoadCompleteListener { pool: SoundPool, id: Int, status: Int -> onSoundLoaded(this, pool, id, status) }
    }

    /**
     * Clears prepared before loading, so any failure leaves playback disabled; prepare runs
     * synchronously, and the track then loops.
     */
    fun setSource(context: Context, path: Any, fromAssets: Boolean) {
        mediaPlayer.stop()
        mediaPlayer.reset()
        prepared = false

        try {
            if (path is Int) {
                // The descriptor is closed once setDataSource has taken it.
                context.resources.openRawResourceFd(path)?.also {
                    try {
                        mediaPlayer.setDataSource(it.fileDescriptor, it.startOffset, it.length)
                    } finally {
                        it.close()
                    }
                    prepared = true
                }

            } else {
                if (path is String) {
                    if (fromAssets) {
                        context.resources.assets.openFd(path).also {
                            try {
                                mediaPlayer.setDataSource(it.fileDescriptor, it.startOffset, it.length)
                            } finally {
                                it.close()
                            }
                        }
                    } else {
                        mediaPlayer.setDataSource(path)
                    }
                    // A String with fromAssets false is passed to the player as a path or URI;
                    // types other than Int or String leave prepared false.
                    prepared = true
                }
            }
        } catch (e: Exception) {
            prepared = false
        }

        if (prepared) {
            try {
                mediaPlayer.prepare()
                mediaPlayer.isLooping = true
            } catch (e: Exception) {
                prepared = false
            }
        }
    }

    fun pausePlayback() {
        if (prepared && mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }
    }

    init {
        mediaPlayer.setVolume(0.5f, 0.5f)
        mediaPlayer.setOnErrorListener {mp, what, extra -> onPlayerError(mp, what, extra) }

        // SoundPool.Builder exists from API 21; older versions use the legacy constructor on the
        // music stream.
        soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val attributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build()

            SoundPool.Builder()
                .setMaxStreams(maxStreams)
                .setAudioAttributes(attributes)
                .build()
        } else {
            SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 1)
        }
    }

    companion object
}
