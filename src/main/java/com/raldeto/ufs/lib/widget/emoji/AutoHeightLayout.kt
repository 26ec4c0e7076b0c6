package com.raldeto.ufs.lib.widget.emoji

import android.content.Context
import android.util.AttributeSet
import com.raldeto.ufs.lib.tools.DisplayUtil

/**
 * Watches the soft keyboard and reports its height, so a panel in place of the keyboard can take
 * the same height. Until the keyboard has been seen, a default height is reported.
 */
abstract class AutoHeightLayout(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
    SoftKeyboardWatchConstraintLayout(context, attrs, defStyleAttr),
    SoftKeyboardWatchConstraintLayout.OnResizeListener {

    private var mSoftKeyboardHeight = DisplayUtil.dip2px(context, 250f)

    init {
        addOnResizeListener(this)
    }

    abstract fun onSoftKeyboardHeightChanged(height: Int)

    /**
     * Subclasses find their panel in onFinishInflate before calling this, so it can be sized.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        onSoftKeyboardHeightChanged(mSoftKeyboardHeight)
    }

    override fun onSoftPop(height: Int) {
        if (height != mSoftKeyboardHeight) {
            mSoftKeyboardHeight = height
            onSoftKeyboardHeightChanged(height)
        }
    }

    override fun onSoftClose() {}
}
