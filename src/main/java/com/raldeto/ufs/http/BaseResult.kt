/*
 * Generic response envelope carrying an error code and message with the typed payload.
 */
package com.raldeto.ufs.http

data class BaseResult<T>(
    val errorCode: String,
    val errorMsg: String,
    val data: T
)
