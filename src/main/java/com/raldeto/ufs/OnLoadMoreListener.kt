/*
 * Single-method callback that LoadMoreHelper calls with the page number to fetch.
 */
package com.raldeto.ufs

fun interface OnLoadMoreListener {
    fun loadMore(page: Int)
}
