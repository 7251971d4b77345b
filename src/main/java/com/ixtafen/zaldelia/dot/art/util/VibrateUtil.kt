/*
 * Gives one short haptic pulse, but only when the vibration setting in SPConfig is on and the
 * VIBRATE permission is granted. The application context is used for both the permission check and
 * the system service.
 */
package com.ixtafen.zaldelia.dot.art.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.app.ActivityCompat
import com.ixtafen.zaldelia.dot.art.config2.SPConfig

/**
 * 震动工具
 *
 */
object VibrateUtil {

    @SuppressLint("MissingPermission")
    fun vibrate(context: Context) {
        //震动
        if (SPConfig.IS_OPEN_VIBRATE.value && ActivityCompat.checkSelfPermission(context.applicationContext, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            val vibrator = context.applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Pattern {0, 10} means no delay, then 10 ms of vibration; repeat index -1
                    // plays it once.
                    vibrator.vibrate(longArrayOf(0, 10), -1)
                } else {
                    try {
                        vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 10), -1))
                    } catch (e: Exception) {
                        // If building or playing the waveform throws, the same pattern is retried
                        // through the older array call.
                        vibrator.vibrate(longArrayOf(0, 10), -1)
                    }
                }
            }
        }
    }
}
