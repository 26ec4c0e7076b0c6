/*
 * Holds a rank that may be null, an Int canDraw flag and a prize string.
 */
package com.raldeto.ufs.ui.H5

class HtmlUserRankDto {
    var rank: Int? = null

    var canDraw = 0

    var prize: String? = null
}
