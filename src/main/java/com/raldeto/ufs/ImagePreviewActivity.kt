/*
 * Shows a list of image URLs full screen, one page at a time, starting at a given index, and
 * closes when an unzoomed image is swiped up or down. Images arrive through the Intent built by
 * start, are loaded by Glide into each item's PhotoView, and are paged with a PagerSnapHelper. An
 * ItemTouchHelper handles the vertical swipe: it is blocked while the current photo is zoomed,
 * fades the background and title as the item moves, and finishes the activity once the swipe
 * completes.
 */
package com.raldeto.ufs

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.chrisbanes.photoview.PhotoView
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.lib.widget.TitleView
import kotlinx.android.synthetic.main.activity_image_preview.*
import kotlin.math.abs

class ImagePreviewActivity : BaseActivity() {
    private val mAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_image_preview, mutableListOf()) {
        override fun convert(helper: BaseViewHolder, item: String) {
            // fitCenter scales each image so it fits entirely inside the view.
            GlideApp.with(this@ImagePreviewActivity)
                    .load(item)
                    .fitCenter()
                    .into(helper.getView<ImageView>(R.id.image))
        }
    }

    /**
     * Drag and swipe are both given up and down here, but drag is switched off below, so only
     * vertical swipes remain.
     */
    private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.UP or ItemTouchHelper.DOWN) {
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            this@ImagePreviewActivity.finish()
        }

        override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val imageView = viewHolder.itemView.findViewById<PhotoView>(R.id.image)

            // Swiping is allowed only at the unzoomed scale of 1, so panning a zoomed photo
            // vertically doesn't dismiss the screen; returning 0 disables swiping for this item.
            if (imageView.scale == 1F) {
                return super.getSwipeDirs(recyclerView, viewHolder)
            }

            return 0
        }

        override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)

            if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
                return
            }

            // Alpha falls linearly with the vertical offset: an item 1000 px tall dragged 250 px
            // gives alpha 0.75, reaching 0 at a full height.
            val alfa = 1 - abs(dY) / viewHolder.itemView.height
            findViewById<View>(R.id.background).alpha = alfa
            findViewById<TitleView>(R.id.title_view).alpha = alfa
        }

        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return true
        }

        override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            return 0
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            return false
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)
        // Keys must match those written in start; position defaults to 0 when absent.
        val position = intent.getIntExtra("Position", 0)
        val images = intent.getStringArrayListExtra("Images")
        recyclerView.adapter = mAdapter
        itemTouchHelper.attachToRecyclerView(recyclerView)
        // Data is set after the adapter and touch helper are attached, then the list jumps to the
        // requested page without animating.
        mAdapter.replaceData(images)
        recyclerView.scrollToPosition(position)
        // The snap helper makes each fling settle on a single item, giving page-by-page browsing.
        val pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(recyclerView)
    }

    companion object {
        fun start(context: Context, images: ArrayList<String>, position: Int) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putStringArrayListExtra("Images", images)
            intent.putExtra("Position", position)
            context.startActivity(intent)
        }

        /**
         * Opens the preview at the first image.
         */
        fun start(context: Context, images: ArrayList<String>) {
            start(context, images, 0)
        }
    }
}
