/*
 * Reports whether the device has a vibrator, asking the system Vibrator service only when the
 * VIBRATE permission is granted.
 */
package com.zaldelia.utils.vibrate

import android.content.Context
import android.content.pm.PackageManager
import android.os.Vibrator
import androidx.core.app.ActivityCompat

object VibratorHelper {
    
    fun hasVibrator2(context: Context): Boolean {
        val granted = ActivityCompat.checkSelfPermission(context
            .applicationContext, "android.permission.VIBRATE") == PackageManager.PERMISSION_GRANTED
        // Stays true when the permission is missing, so callers then get true without any hardware
        // check.
        var hasVibrator = true
        if (granted) {
            val vibrator = context.applicationContext
                .getSystemService(
                    android.content.Context.VIBRATOR_SERVICE) as Vibrator
            hasVibrator = vibrator.hasVibrator()
        }
        return hasVibrator
    }
    
}
