/*
 * Resolves stored image paths into full URLs against a fixed CDN base.
 */
package com.raldeto.ufs.data

object Config {

    const val Net_Start = "http"
    const val Image_Path = "https://cdn.example/course-public-files/"

    fun checkHttp(url: String?): String {
        if (url.isNullOrEmpty()) {
            return ""
        } else if (url.startsWith(Net_Start)) {
            return url
        } else {
            return Image_Path + url
        }
    }
}
