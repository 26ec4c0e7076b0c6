package com.raldeto.ufs.lib.widget.emoji

import android.content.Context
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

object EmojiKeyboardUtils {
    /**
     * The line height of the view's font in px, the size emoji images are drawn at.
     */
    fun getFontHeight(tv: TextView): Int {
        val fm = tv.paint.fontMetricsInt
        return fm.bottom - fm.top
    }

    /**
     * Deletes the selection, or else what stands before the cursor: a whole emoji token such as
     * "[微笑]" at once, otherwise one character.
     */
    fun backspace(editText: EditText) {
        val text = editText.text
        val start = minOf(editText.selectionStart, editText.selectionEnd)
        val end = maxOf(editText.selectionStart, editText.selectionEnd)
        if (start < 0) return
        if (start != end) {
            text.delete(start, end)
            return
        }
        if (start == 0) return
        var from = start - 1
        if (text[from] == ']') {
            val open = TextUtils.lastIndexOf(text, '[', from)
            if (open >= 0 && CustomEmoji.emojiMap.containsKey(text.substring(open, start))) {
                from = open
            }
        }
        text.delete(from, start)
    }

    fun closeSoftKeyboard(editText: EditText?) {
        if (editText == null) return
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    fun openSoftKeyboard(editText: EditText?) {
        if (editText == null) return
        editText.requestFocus()
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
