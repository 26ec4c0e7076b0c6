/*
 * Base fragment that reports when it becomes truly visible and, like the activity base, owns an Rx
 * disposable container and maps HTTP states onto a loading widget and a toast. Resume, hidden
 * changes and user-visible-hint changes all feed one private check, so subclasses override
 * visibleChanged(visible, firstTime) instead of tracking those callbacks themselves.
 */
package com.raldeto.ufs.base

import androidx.fragment.app.Fragment
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.widget.Loading
import com.raldeto.ufs.widget.toast
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment() {
    private var mFirstTime: Boolean = true
    override fun onDestroy() {
        super.onDestroy()
        mDisposable.dispose()
    }

    override fun onResume() {
        super.onResume()
        visibleChanged()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        visibleChanged()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        visibleChanged()
    }

    // Notifies subclasses once the fragment is actually visible to the user.
    private fun visibleChanged() {
        // All three must hold. For example, a paged fragment resumed with its hint false gets no
        // call until the hint turns true. It then receives firstTime true once, and false on every
        // later show.
        if (!isHidden && isResumed && userVisibleHint) {
            visibleChanged(true, mFirstTime)
            if (mFirstTime)
                mFirstTime = false
        }
    }

    open fun visibleChanged(visible: Boolean, firstTime: Boolean) {}

    val mDisposable: CompositeDisposable by lazy { CompositeDisposable() }
    /**
     * Created on the first show or dismiss call, and context!! throws if the fragment is not
     * attached at that moment.
     */
    private val loading: Loading by lazy { Loading(context!!) }
    fun showLoading() {
        loading.show()
    }

    fun dismissLoading() {
        loading.dismiss()
    }

    fun <T> checkState(httpState: HttpState<T>) {
        when (httpState.state) {
            HttpStateEnum.LOADING -> {
                showLoading()
            }
            HttpStateEnum.SUCCESS -> {
                dismissLoading()
            }
            HttpStateEnum.ERROR -> {
                dismissLoading()
                toast(httpState.msg)
            }
            else -> {
            }
        }
    }
}
