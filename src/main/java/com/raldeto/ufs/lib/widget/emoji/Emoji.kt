/*
 * Pairs an emoji's text code with the drawable resource id shown for it.
 */
package com.raldeto.ufs.lib.widget.emoji

data class Emoji(
    val key: String,
    val value: Int
)
