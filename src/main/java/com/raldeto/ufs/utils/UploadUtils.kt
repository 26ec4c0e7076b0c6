/*
 * Builds multipart form requests from local files and sends them through HttpApp.fileApi as RxJava
 * Singles. Both list overloads return null for an empty list instead of a Single, so callers must
 * null-check. Reading files and building the request run on the io scheduler once the Single is
 * subscribed, and the result is delivered on the Android main thread. Every file becomes its own
 * part named "file", so the request carries one repeated field.
 */
package com.raldeto.ufs.utils

import com.luck.picture.lib.entity.LocalMedia
import com.raldeto.ufs.data.FileUploadDto
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

object UploadUtils {


    /**
     * Wraps the single path in a one-element list, so it also never returns null.
     */
    fun uploadImage(path: String): Single<BaseResult<MutableList<FileUploadDto>>>? {
        return uploadImage(mutableListOf(path))
    }


    fun uploadImage(paths: MutableList<String>): Single<BaseResult<MutableList<FileUploadDto>>>? {
        if (paths.isEmpty()) {
            return null
        }
        return Single.just(paths)
            .subscribeOn(Schedulers.io())
            .flatMap { imageList ->
                val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                imageList.forEach {
                    val file = File(it)
                    // The MIME type is always image/png, whatever the file's real type.
                    builder.addFormDataPart(
                        "file",
                        file.name,
                        RequestBody.create(MediaType.parse("image/png"), file)
                    )
                }
                HttpApp.fileApi.uploadFile(builder.build())
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun uploadLocalMedia(paths: List<LocalMedia>): Single<BaseResult<MutableList<FileUploadDto>>>? {
        if (paths.isEmpty()) {
            return null
        }
        return Single.just(paths)
            .subscribeOn(Schedulers.io())
            .flatMap { imageList ->
                val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                imageList.forEach {
                    // Picks the file to send: the cropped copy if the media was cut, otherwise the
                    // compressed copy when one exists, otherwise the original path. For example,
                    // isCut=false and compressPath="" sends path.
                    val path = if (it.isCut) {
                        it.cutPath
                    } else {
                        if (it.compressPath.isNullOrEmpty()){
                            it.path
                        } else {
                            it.compressPath
                        }
                    }
                    val file = File(path)
                    // Here each part's MIME type comes from that item's pictureType.
                    builder.addFormDataPart(
                        "file",
                        file.name,
                        RequestBody.create(MediaType.parse(it.pictureType), file)
                    )
                }
                HttpApp.fileApi.uploadFile(builder.build())
            }
            .observeOn(AndroidSchedulers.mainThread())
    }


}
