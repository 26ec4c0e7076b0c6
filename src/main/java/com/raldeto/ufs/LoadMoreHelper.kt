/*
 * Drives paged loading for a BaseQuickAdapter list with optional pull-to-refresh. Load-more and
 * refresh gestures call the listener with the page number to fetch, and the caller feeds each
 * request's HttpState back through process, which replaces or appends items and sets the next page
 * from the response's pagination. While one kind of request is loading the other gesture is
 * disabled, and both come back on success or failure. invalidate restarts from page 1.
 */
package com.raldeto.ufs

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.raldeto.ufs.http.BasePagingDto
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum

/**
 * The RecyclerView must already hold a BaseQuickAdapter of T when this is built, because init
 * casts its adapter.
 */
class LoadMoreHelper<T>(recyclerView: RecyclerView, private val refreshLayout: SmartRefreshLayout? = null, private val loadMoreListener: OnLoadMoreListener) {
    private var mAdapter: BaseQuickAdapter<T, BaseViewHolder>
    /**
     * Page to request next; starts at 1, returns to 1 on refresh, and follows nextPage after each
     * success.
     */
    private var page = 1

    init {
        mAdapter = recyclerView.adapter as BaseQuickAdapter<T, BaseViewHolder>
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            loadMoreListener.loadMore(page)
        }, recyclerView)
        refreshLayout?.setOnRefreshListener {
            page = 1
            loadMoreListener.loadMore(page)
        }
    }

    infix fun process(httpState: HttpState<out BasePagingDto<out T>>) {
        when (httpState.state) {
            HttpStateEnum.LOADING -> {
                // Page 1 means a refresh is running, so load-more is paused; for later pages
                // pull-to-refresh is paused instead.
                if (page == 1) {
                    mAdapter.setEnableLoadMore(false)
                } else {
                    refreshLayout?.setEnableRefresh(false)
                }
            }

            HttpStateEnum.SUCCESS -> {
                var hasNextPage = false
                httpState.t?.let { data ->
                    page = data.pagination?.page ?: 1

                    if (page == 1) {
                        mAdapter.replaceData(data.items)
                    } else {
                        mAdapter.addData(data.items)
                    }

                    // Example: page 2 with nextPage 3 and hasNextPage true appends the items, and
                    // the next load-more asks for page 3.
                    page = data.pagination?.nextPage ?: 1
                    hasNextPage = data.pagination?.hasNextPage ?: false
                }

                if (refreshLayout?.state == RefreshState.Refreshing) {
                    refreshLayout?.finishRefresh()
                }

                if (mAdapter.isLoading) {
                    mAdapter.loadMoreComplete()
                }

                refreshLayout?.setEnableRefresh(true)

                if (!mAdapter.isLoadMoreEnable) {
                    mAdapter.setEnableLoadMore(true)
                }

                // No data or no next page marks the list as fully loaded, so load-more stops
                // firing.
                if (!hasNextPage) {
                    mAdapter.loadMoreEnd()
                }
            }

            HttpStateEnum.ERROR -> {
                // Page still holds the requested number here, since it only advances on success;
                // finishRefresh(false) ends the refresh marked as failed.
                if (page == 1) {
                    if (refreshLayout?.state == RefreshState.Refreshing) {
                        refreshLayout?.finishRefresh(false)
                    }
                    // Load-more was turned off while page 1 loaded; it comes back offering a retry.
                    mAdapter.setEnableLoadMore(true)
                    mAdapter.loadMoreFail()
                } else {
                    mAdapter.loadMoreFail()
                    refreshLayout?.setEnableRefresh(true)
                }
            }
        }
    }

    /**
     * With a layout, autoRefresh starts a refresh that runs the listener set in init; without one,
     * the listener is called directly.
     */
    fun invalidate() {
        page = 1
        if (refreshLayout == null) {
            mAdapter.setEnableLoadMore(true)
            loadMoreListener.loadMore(page)
        } else {
            mAdapter.setEnableLoadMore(false)
            refreshLayout.autoRefresh()
        }
    }
}
