/*
 * Callback for a tap on the grid's trailing "add" tile.
 */
package com.raldeto.ufs.ui.community.questionanswer

interface OnAddPicClickListener{
    fun onAddPicClick()
}
