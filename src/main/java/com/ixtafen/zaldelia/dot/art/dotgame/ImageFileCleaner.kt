/*
 * File callback that deletes each file passed to onFile.
 */
package com.ixtafen.zaldelia.dot.art.dotgame

import com.zaldelia.utils.FileUtils
import java.io.File

internal object ImageFileCleaner : FileUtils.FileCallback {

    override fun onFile(file: File) {
        file.delete()
    }
}
