/*
 * Holds the result of one file upload: message, file name, success flag and resulting URI.
 */
package com.raldeto.ufs.data

data class FileUploadDto(
    val msg: String,
    val name: String,
    val isSuc: Boolean,
    val cdnUri: String
)
