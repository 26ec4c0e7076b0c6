/*
 * Innermost link of the nested contract, exposing only a read-only response string.
 */
package com.raldeto.ufs.ui.ability

interface BaseResponse {
    val response: String
}
