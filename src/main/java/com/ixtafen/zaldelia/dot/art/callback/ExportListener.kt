package com.ixtafen.zaldelia.dot.art.callback

interface ExportListener {

    /**
     * export status
     * @param success
     */
    fun onFinish(success: Boolean) {
    }

    /**
     * onProgress:
     * @param progress
     */
    fun onProgress(progress: Float) {
    }

    /**
     * onSuccess:
     * @param outPath
     */
    fun onSuccess(outPath: String) {
    }

    fun onError(throwable: Throwable) {
    }

    /**
     * This is the only member without a default body, so every implementer must supply it.
     */
    fun getOutputPath(): String

    fun onStart2() {

    }
}
