/*
 * A FrameLayout that shows a paged emoji grid, writes tapped emoji into the attached EditText and
 * tracks whether its own panel is open, next to flags about the system soft keyboard that are set
 * from outside. The constructor inflates the layout, wires a pager adapter whose click callback
 * edits the text, adds one indicator per page and keeps the selected indicator in step with the
 * pager; the view then starts hidden. open and close switch visibility and notify registered
 * listeners, and switcher decides between opening the panel and toggling the soft keyboard. open
 * applies the height last given to updateHeight and expects ConstraintLayout layout params.
 */
package com.raldeto.ufs.lib.widget.emoji

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.raldeto.ufs.lib.R

class EmojiKeyboardView : FrameLayout {

    /**
     * Assigning an EditText installs a key listener: while the panel is open, releasing Back
     * closes it and consumes the event, while the matching ACTION_DOWN and every other key return
     * false and are handled normally.
     */
    var editText: EditText? = null
        set(editText) {
            field = editText
            if (editText != null) {
                editText.setOnKeyListener { v, keyCode, event ->
                    if (isEmojiKeyboardOpen
                        && keyCode == KeyEvent.KEYCODE_BACK
                    ) {
                        if (event.action == KeyEvent.ACTION_UP) {
                            close()
                            return@setOnKeyListener true
                        }
                    }
                    false
                }
            }
        }
    /**
     * Both soft keyboard flags are written from outside: here the first suppresses onOpen
     * notifications and picks the branch in switcher, and the second is only set, just before
     * switcher hides the soft keyboard.
     */
    var isSoftKeyboardOpen = false
    var isSoftKeyboardCloseForShowEmojiKeyboard = false
    var isEmojiKeyboardOpen = false
    /**
     * Height that open applies to the panel; it stays 0 until updateHeight is called.
     */
    private var mHeight = 0

    /**
     * Created on the first addOnEmojiKeyBoardListener call, so null means no listener has been
     * registered.
     */
    private var mListenerList: MutableList<OnEmojiKeyBoardListener>? = null

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {


    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        // Inflated without attaching so the pager and indicators are wired before addView puts the
        // tree into this view.
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_emoji_keyboard, this, false)

        val viewPager = rootView.findViewById<ViewPager>(R.id.viewpager)

        val adapter = EmojiPagerAdapter(object : EmojiClickListener {
            override fun onclick(emoji: Emoji) {
                // The "DELETE" key marks the backspace cell; any other key is inserted as text at
                // the selection start.
                if ("DELETE" == emoji.key) {
                    EmojiKeyboardUtils.backspace(editText!!)
                } else {
                    editText!!.getText().insert(editText!!.selectionStart, emoji.key)
                }
            }
        })

        viewPager.adapter = adapter

        val llIndicator = rootView.findViewById<LinearLayout>(R.id.ll_indicator)
        // One indicator per emoji page, with the first preselected to match the pager's initial
        // page 0.
        for (i in CustomEmoji.emojiPageList.indices) {
            val indicator = ImageView(context)
            indicator.setImageResource(R.drawable.selector_emoji_indicator)
            if (i == 0) {
                indicator.isSelected = true
            }
            llIndicator.addView(indicator)
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Selects only the indicator whose index equals the new page, so moving to page 2
                // of 3 deselects indicators 0 and 1.
                for (index in 0 until llIndicator.childCount) {
                    val iv = llIndicator.getChildAt(index)
                    iv.isSelected = index == position
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        addView(rootView)

        visibility = View.GONE
    }


    fun open() {
        // Repeated open calls return early, so listeners are not notified twice.
        if (isEmojiKeyboardOpen) {
            return
        }
        isEmojiKeyboardOpen = true
        // Reassigning layoutParams, even when the height is unchanged, makes the new height take
        // effect on the next layout.
        val params = layoutParams as ConstraintLayout.LayoutParams
        if (params.height != mHeight) {
            params.height = mHeight
        }
        layoutParams = params

        visibility = View.VISIBLE

        // Listeners hear onOpen only while the soft keyboard flag is false.
        if (mListenerList != null && !isSoftKeyboardOpen) {
            for (listener in mListenerList!!) {
                listener.onOpen(mHeight)
            }
        }
    }

    fun close() {
        if (!isEmojiKeyboardOpen) {
            return
        }
        isEmojiKeyboardOpen = false
        visibility = View.GONE
        if (mListenerList != null) {
            for (listener in mListenerList!!) {
                listener.onClose()
            }
        }
    }

    /**
     * A closed panel is opened; an open panel stays as it is and only the soft keyboard is hidden
     * or shown, depending on isSoftKeyboardOpen.
     */
    fun switcher() {
        if (!isEmojiKeyboardOpen) {
            open()
        } else {
            if (isSoftKeyboardOpen) {
                isSoftKeyboardCloseForShowEmojiKeyboard = true
                EmojiKeyboardUtils.closeSoftKeyboard(editText)
            } else {
                EmojiKeyboardUtils.openSoftKeyboard(editText)
            }
        }
    }

    fun updateHeight(height: Int) {
        mHeight = height
    }

    fun addOnEmojiKeyBoardListener(l: OnEmojiKeyBoardListener) {
        if (mListenerList == null) mListenerList = ArrayList()
        mListenerList!!.add(l)
    }

    interface OnEmojiKeyBoardListener {
        fun onOpen(height: Int)

        fun onClose()
    }

}
