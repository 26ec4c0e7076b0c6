/*
 * Middle link of a nested contract, where a result holds a body and the body holds a response.
 */
package com.raldeto.ufs.ui.ability

interface BaseBody {
    val body: BaseResponse
}
