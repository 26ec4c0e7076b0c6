/*
 * Declares one callback through which search text is handed over.
 */
package com.raldeto.ufs.ui.search

interface SearchHistoryInterface {
    fun doSearchData(searchText: String)
}
