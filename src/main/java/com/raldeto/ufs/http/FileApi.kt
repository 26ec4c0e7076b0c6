/*
 * Retrofit interface for file transfer: it posts a prebuilt request body and gets the upload
 * results wrapped in BaseResult, and it downloads from any full URL.
 */
package com.raldeto.ufs.http

import com.raldeto.ufs.data.FileUploadDto
import io.reactivex.Single
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface FileApi {
    @POST("authapi/file/cdn/upload")
    fun uploadFile(@Body requestBody: RequestBody): Single<BaseResult<MutableList<FileUploadDto>>>



    @GET
    @Streaming
    fun download(@Url fileUrl: String): Call<ResponseBody>



}
