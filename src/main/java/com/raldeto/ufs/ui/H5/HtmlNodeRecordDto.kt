/*
 * Holds one node record; finish is an Int here, while currentFinishStatus is a Boolean.
 */
package com.raldeto.ufs.ui.H5

class HtmlNodeRecordDto {
    var type: String? = null

    var indexId: String? = null

    var finish = 0

    var fromId: Long = 0

    var currentFinishStatus = false
}
