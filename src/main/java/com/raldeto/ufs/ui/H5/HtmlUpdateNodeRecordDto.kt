/*
 * Pairs a record id and type with the node value to store as current.
 */
package com.raldeto.ufs.ui.H5

class HtmlUpdateNodeRecordDto {
    var currentNode: String? = null

    var id: Long = 0

    var type: String? = null
}
