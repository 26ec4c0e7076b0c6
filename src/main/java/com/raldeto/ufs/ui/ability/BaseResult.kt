/*
 * Outermost link, so implementers are read as result.body.response to reach the string.
 */
package com.raldeto.ufs.ui.ability

interface BaseResult {
    val result: BaseBody
}
