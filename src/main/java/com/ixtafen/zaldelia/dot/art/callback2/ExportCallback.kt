/*
 * Export listener whose hooks all default to no-ops, so implementers must supply only path.
 */
package com.ixtafen.zaldelia.dot.art.callback2

interface ExportCallback {

    val path:String

    fun setLoading(isLoading: Boolean) {

    }

    fun onStart() {

    }

    fun onProgress(progress: Float) {

    }

    fun onSaved(outPath: String) {}

    fun onError(throwable: Throwable) {

    }

}
