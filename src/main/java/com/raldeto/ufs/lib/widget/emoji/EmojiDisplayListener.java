/*
 * Declares one callback that takes a context, a Spannable, the text, and a position, length and
 * emoji index.
 */
package com.raldeto.ufs.lib.widget.emoji;

import android.content.Context;
import android.text.Spannable;

public interface EmojiDisplayListener {
    void onEmojiDisplay(Context context, Spannable spannable, final String text, final int position, final int length, final int emojiIndex);
}
