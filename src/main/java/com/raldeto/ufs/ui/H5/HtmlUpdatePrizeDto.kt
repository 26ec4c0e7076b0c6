/*
 * Pairs a record id and type with a prize string.
 */
package com.raldeto.ufs.ui.H5

class HtmlUpdatePrizeDto {
    var id: Long = 0

    var type: String? = null

    var prize: String? = null
}
