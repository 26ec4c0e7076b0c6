/*
 * Plain mutable holder for a user's current node and a list of per-item records. Each record
 * carries Boolean finish flags, millisecond-style Long timestamps and identifiers.
 */
package com.raldeto.ufs.ui.H5

class HtmlAllRecordDto {
    var currentNode: String? = null

    var userId = 0

    /**
     * Defaults to null, so readers must handle an absent list as well as an empty one.
     */
    var list: List<ListBean>? = null

    class ListBean {
        var type: String? = null

        var id = 0

        var indexId: String? = null

        var finish = false

        var createdAt: Long = 0

        var updatedAt: Long = 0

        var firstFinishedTime: Long = 0

        var userId = 0

        var currentFinishStatus = false

        var fromId = 0
    }
}
