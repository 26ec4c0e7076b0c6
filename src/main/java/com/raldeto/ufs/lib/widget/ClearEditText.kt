/*
 * A focus listener and a text watcher both show the clear icon only when the field has focus and
 * text, putting it in or taking it out of the end compound-drawable slot. onTouchEvent checks a
 * touch release against that slot's area while the icon is shown. Clearing goes through setText,
 * so the watcher then hides the icon.
 */
package com.raldeto.ufs.lib.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

/**
 * EditText with a clear button at its end: shown while it has focus and text, a tap on it empties
 * the field.
 */
class ClearEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Uses the drawable given in the right-hand slot or, with none, the system clear icon; bounds
     * are set because setCompoundDrawables draws only drawables that have bounds.
     */
    private val mClearDrawable: Drawable =
        (compoundDrawables[2] ?: ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)!!).apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }

    init {
        // Hidden from the start, so compoundDrawables[2] is null and the touch check ignores taps
        // until text and focus bring it back.
        setClearIconVisible(false)
        setOnFocusChangeListener { _, hasFocus ->
            setClearIconVisible(hasFocus && !text.isNullOrEmpty())
        }
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Uses this view's hasFocus(), so text set while unfocused keeps the icon hidden.
                setClearIconVisible(hasFocus() && !s.isNullOrEmpty())
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun setClearIconVisible(visible: Boolean) {
        // The left, top and bottom drawables are kept; only the right slot changes.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1],
            if (visible) mClearDrawable else null, compoundDrawables[3])
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A touch that ends on the icon's area (right edge minus padding) clears the text.
        if (event.action == MotionEvent.ACTION_UP && compoundDrawables[2] != null) {
            // The icon area lies between the text's right edge and the right padding: with width
            // 300, totalPaddingRight 60 and paddingRight 10, a release at x between 240 and 290
            // clears.
            val onIcon = event.x > width - totalPaddingRight && event.x < width - paddingRight
            if (onIcon) {
                setText("")
            }
        }
        // The event still reaches the base class, so normal cursor and focus handling runs after a
        // clear.
        return super.onTouchEvent(event)
    }
}
