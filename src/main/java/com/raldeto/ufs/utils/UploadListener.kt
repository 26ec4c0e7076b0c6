/*
 * Callbacks for an upload's start, its success with an id and file list, and its failure with a
 * message.
 */
package com.raldeto.ufs.utils

import com.raldeto.ufs.data.FileUploadDto

interface UploadListener {

    fun onUpLoadStart()

    fun onUpLoadSuccessful(upLoadId:String?, photoList: MutableList<FileUploadDto>?)

    fun onUpLoadFailure(info:String)

}
