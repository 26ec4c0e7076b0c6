/*
 * Callbacks reporting a download's start, progress, saved file path or failure message.
 */
package com.raldeto.ufs.utils

interface DownloadListener {

    fun onStart()

    fun onProgress(progress: Int)

    fun onFinish(path: String)

    fun onFail(errorInfo: String)
}
