/*
 * Wraps the ExoPlayer DefaultTimeBar with one flag that swallows touch and key input, so the user
 * cannot seek while it is off; the flag starts on and changes only through setCanTouch.
 */
package com.raldeto.ufs.ui.course.ware.video

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import com.google.android.exoplayer2.ui.DefaultTimeBar

/**
 * The player's progress bar; seeking by touch or keys works only while setCanTouch(true).
 */
class VideoTimeBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : DefaultTimeBar(context, attrs) {

    private var mCanTouch = true

    fun setCanTouch(canTouch: Boolean) {
        mCanTouch = canTouch
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false declines the rest of the gesture as well.
        return if (mCanTouch) super.onTouchEvent(event) else false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (mCanTouch) super.onKeyDown(keyCode, event) else false
    }
}
