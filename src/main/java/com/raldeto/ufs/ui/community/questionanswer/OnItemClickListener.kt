/*
 * Callbacks for tapping a grid thumbnail and for deleting one from the grid.
 */
package com.raldeto.ufs.ui.community.questionanswer

import android.view.View

import com.luck.picture.lib.entity.LocalMedia

interface OnItemClickListener {
    fun onItemClick(position: Int, view: View)

    fun onItemDelete(position: Int, list: MutableList<LocalMedia>)
}
