/*
 * Plays a 10 ms vibration when the vibrate setting is on, the VIBRATE permission is granted and
 * the device has a vibrator.
 */
package com.ixtafen.zaldelia.dot.art.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.content.ContextCompat
import com.ixtafen.zaldelia.dot.art.config.SPConfig

object VibrationHelper {

    @SuppressLint("MissingPermission")
    fun vibrate(context: Context) {
        if (!SPConfig.IS_OPEN_VIBRATE.value) {
            return
        }
        if (ContextCompat.checkSelfPermission(
                context.applicationContext, Manifest.permission.VIBRATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        val vibrator =
            context.applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Pattern is 0 ms delay then 10 ms on; repeat index -1 plays it once.
                vibrator.vibrate(longArrayOf(0L, 10L), -1)
            } else {
                // If building or playing the waveform effect throws, the same pattern is played
                // through the older array call.
                try {
                    vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0L, 10L), -1))
                } catch (e: Exception) {
                    vibrator.vibrate(longArrayOf(0L, 10L), -1)
                }
            }
        }
    }

}
