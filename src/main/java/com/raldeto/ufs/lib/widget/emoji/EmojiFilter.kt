package com.raldeto.ufs.lib.widget.emoji

import android.content.Context
import android.text.Spannable
import android.text.Spanned
import android.widget.EditText
import androidx.core.content.ContextCompat

/**
 * Turns emoji tokens from [CustomEmoji.emojiMap] (e.g. "[微笑]") into [EmojiSpan] images.
 */
object EmojiFilter {
    private val TOKEN = Regex("\\[[^\\[\\]]+]")

    /**
     * Called from onTextChanged: spans the tokens from start on, beginning at the "[" before start
     * so a token completed by the typed text is found too.
     */
    fun filter(editText: EditText, text: CharSequence, start: Int) {
        val editable = editText.text ?: return
        val from = text.lastIndexOf('[', maxOf(0, minOf(start, text.length - 1))).coerceAtLeast(0)
        val fontHeight = EmojiKeyboardUtils.getFontHeight(editText)
        TOKEN.findAll(text, from).forEach { match ->
            val end = match.range.last + 1
            if (end > editable.length) return@forEach
            val resId = CustomEmoji.emojiMap[match.value] ?: return@forEach
            if (editable.getSpans(match.range.first, end, EmojiSpan::class.java).isEmpty()) {
                editable.setSpan(emojiSpan(editText.context, resId, fontHeight), match.range.first, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * Spans every token of text in spannable (text is spannable's content), or hands each one to
     * listener when one is given.
     */
    fun spannableFilter(context: Context, spannable: Spannable, text: CharSequence?, fontHeight: Int, listener: EmojiDisplayListener?) {
        if (text.isNullOrEmpty()) return
        TOKEN.findAll(text).forEach { match ->
            val resId = CustomEmoji.emojiMap[match.value] ?: return@forEach
            val length = match.value.length
            if (listener != null) {
                listener.onEmojiDisplay(context, spannable, match.value, match.range.first, length, resId)
            } else if (match.range.first + length <= spannable.length) {
                spannable.setSpan(emojiSpan(context, resId, fontHeight), match.range.first, match.range.first + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    private fun emojiSpan(context: Context, resId: Int, size: Int): EmojiSpan {
        val drawable = ContextCompat.getDrawable(context, resId)!!
        drawable.setBounds(0, 0, size, size)
        return EmojiSpan(drawable)
    }
}
