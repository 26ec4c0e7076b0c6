/*
 * Callback through which a tapped Emoji entry is passed to its receiver.
 */
package com.raldeto.ufs.lib.widget.emoji

interface EmojiClickListener {
    fun onclick(emoji: Emoji)
}
