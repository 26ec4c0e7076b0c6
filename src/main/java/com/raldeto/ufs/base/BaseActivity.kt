/*
 * Base activity that hides the window title, owns an Rx disposable container that it disposes on
 * destroy, and drives a loading widget from HTTP state updates. Subclasses pass each HttpState
 * they observe to checkState. LOADING shows the widget, SUCCESS and ERROR hide it, and ERROR also
 * toasts the message. Touch dispatch checks the activity and then each fragment before the normal
 * view hierarchy sees the event.
 */
package com.raldeto.ufs.base

import android.os.Bundle
import android.view.MotionEvent
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.widget.Loading
import com.raldeto.ufs.widget.OnTouchDismissInterface
import com.raldeto.ufs.widget.toast
import io.reactivex.disposables.CompositeDisposable

abstract class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before content is added, so subclasses should call
        // setContentView only after super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onDestroy() {
        super.onDestroy()
        mDisposable.dispose()
    }

    val mDisposable: CompositeDisposable by lazy { CompositeDisposable() }
    private val loading: Loading by lazy { Loading(this) }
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

    /**
     * Gives the activity and then its fragments a chance to consume the touch
     * by dismissing something before normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (this is OnTouchDismissInterface && this@BaseActivity.dismiss()) {
            return true
        }
        // Fragments are checked in fragment manager order. The first one whose dismiss returns
        // true ends the loop, and the event reaches no view.
        this@BaseActivity.supportFragmentManager.fragments.forEach {
            if (it is OnTouchDismissInterface && it.dismiss()) {
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
