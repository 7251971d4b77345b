/*
 * Holds the parameters of one bitmap load: source, target size, decode options, cache-key
 * function, asset flag and post-decode transform.
 */
package com.zaldelia.utils.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory

class BitmapRequest {

    /**
     * The only property with a public setter; the loader handles a String, Int or Uri here.
     */
    var source: Any? = null
    var reqWidth: Int? = null
        private set
    var reqHeight: Int? = null
        private set
    var options: BitmapFactory.Options? = null
        private set
    var keyGenerator: ((Any) -> String)? = null
        private set
    var isFromAssets: Boolean = false
        private set
    var transform: ((Any, Bitmap?) -> Bitmap)? = null
        private set
}
