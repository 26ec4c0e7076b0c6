/*
 * Node record whose two completion fields are Ints rather than Booleans, with a Long fromId.
 */
package com.raldeto.ufs.ui.H5

class HtmlNodeRecordJson {
    var type: String? = null

    var indexId: String? = null

    var isFinished = 0

    var currentFinishStatus = 0

    var fromId: Long = 0
}
