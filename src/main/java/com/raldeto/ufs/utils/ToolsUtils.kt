/*
 * Prefixes a relative path with a fixed storage base, while an empty value or one starting with
 * "http" is returned unchanged; a null url throws.
 */
package com.raldeto.ufs.utils

object ToolsUtils {
    fun isCompleteUrl(url: String?): String? {
        return if (url!!.length != 0 && !url.startsWith("http")) {
            "https://blobs.example/course-public-files/$url";
        } else {
            url
        }
    }
}
