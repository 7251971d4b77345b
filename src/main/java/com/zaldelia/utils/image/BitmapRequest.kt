/*
 * Holds the source and decode settings read by BitmapLoader; only path can be set from outside, so
 * the other properties keep their defaults unless they are set within this class.
 */
package com.zaldelia.utils.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory

class BitmapRequest {
    var keyGenerator: ((Any)->String)? = null
        private set

    var options: BitmapFactory.Options? = null
        private set

    var fromAssets = false
        private set

    var transformer: ((Any, Bitmap)->Bitmap)? = null
        private set

    var maxHeight: Int? = null
        private set

    var maxWidth: Int? = null
        private set

    var path: Any? = null
}
