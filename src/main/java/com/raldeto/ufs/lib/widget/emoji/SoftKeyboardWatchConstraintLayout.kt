/*
 * Detects the soft keyboard by reading the window's visible frame on every global layout pass. The
 * first pass takes the visible bottom as the full screen height, and later passes treat the gap
 * between that height and the current bottom as the keyboard height. Listeners are told only when
 * the gap changes: a positive gap calls onSoftPop with it, and zero or less calls onSoftClose. The
 * view's context is cast to Activity to reach the window.
 */
package com.raldeto.ufs.lib.widget.emoji

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewTreeObserver

import androidx.constraintlayout.widget.ConstraintLayout

open class SoftKeyboardWatchConstraintLayout : ConstraintLayout {

    /**
     * Written only by the layout listener, in step with the listener calls.
     */
    var isSoftKeyboardPop = false
        private set

    /**
     * Zero means not yet measured; the first layout pass fills it, and since it is public a caller
     * may set it earlier.
     */
    var mScreenHeight = 0 //屏幕高度
    /**
     * -1 means no pass has been seen yet, so the first pass only sets a baseline and notifies
     * nobody.
     */
    private var mOldh = -1
    private var mNowh = -1

    private var mListenerList: MutableList<OnResizeListener>? = null
    private lateinit var mContext: Context

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {

    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()
                (mContext as Activity).window.decorView.getWindowVisibleDisplayFrame(r)
                if (mScreenHeight == 0) {
                    mScreenHeight = r.bottom
                }
                // With a baseline of 2000 and a visible bottom of 1200 the gap is 800 and
                // onSoftPop(800) fires; when the bottom returns to 2000 the gap is 0 and
                // onSoftClose fires.
                mNowh = mScreenHeight - r.bottom
                if (mOldh != -1) {
                    // A change in a gap that is still positive, such as 800 to 900, calls
                    // onSoftPop again with the new height.
                    if (mNowh != mOldh) {
                        if (mNowh > 0) {
                            isSoftKeyboardPop = true
                            if (mListenerList != null) {
                                for (listener in mListenerList!!) {
                                    listener.onSoftPop(mNowh)
                                }
                            }
                        } else {
                            isSoftKeyboardPop = false
                            if (mListenerList != null) {
                                for (listener in mListenerList!!) {
                                    listener.onSoftClose()
                                }
                            }
                        }
                    }
                }
                // Kept for the next pass, so an unchanged gap stays silent.
                mOldh = mNowh
            }
        })
    }

    fun addOnResizeListener(l: OnResizeListener) {
        if (mListenerList == null) mListenerList = ArrayList()
        mListenerList!!.add(l)
    }

    interface OnResizeListener {
        fun onSoftPop(height: Int)
        fun onSoftClose()
    }
}
