/*
 * Relays soft-keyboard events to the first EmojiKeyboardView child. Height changes are forwarded,
 * and a keyboard pop opens the emoji view. A keyboard close also closes the emoji view, unless
 * isSoftKeyboardCloseForShowEmojiKeyboard is set.
 */
package com.raldeto.ufs.lib.widget.emoji

import android.content.Context
import android.util.AttributeSet

class EmojiKeyboardConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : AutoHeightLayout(context, attrs, defStyleAttr) {

    /**
     * Set in onFinishInflate; without an EmojiKeyboardView child, every callback below throws on
     * access.
     */
    private lateinit var emojiKeyboardView: EmojiKeyboardView

    override fun onSoftKeyboardHeightChanged(height: Int) {
        emojiKeyboardView.updateHeight(height)
    }

    override fun onFinishInflate() {
        for (i in 0..childCount) {
            val child = getChildAt(i)
            if (child is EmojiKeyboardView) {
                emojiKeyboardView = child
                break
            }
        }
        super.onFinishInflate()
    }

    override fun onSoftPop(height: Int) {
        super.onSoftPop(height)
        // Clearing the flag here makes one close-for-emoji request last only until the soft
        // keyboard next appears.
        emojiKeyboardView.isSoftKeyboardCloseForShowEmojiKeyboard = false
        emojiKeyboardView.isSoftKeyboardOpen = true
        emojiKeyboardView.open()
    }

    override fun onSoftClose() {
        super.onSoftClose()
        emojiKeyboardView.isSoftKeyboardOpen = false
        if (!emojiKeyboardView.isSoftKeyboardCloseForShowEmojiKeyboard) {
            emojiKeyboardView.close()
            emojiKeyboardView.isSoftKeyboardCloseForShowEmojiKeyboard = false
        }
    }
}
