/*
 * Current node plus a list of nodes keyed by indexId, where completion flags are Ints and
 * currentnode is all lowercase.
 */
package com.raldeto.ufs.ui.H5

class HtmlToAllRecordDto {
    var currentnode: String? = null
    var nodes: List<NodesBean>? = null

    class NodesBean {
        var indexId: String? = null
        var isFinished = 0
        var currentFinishStatus = 0
    }
}
