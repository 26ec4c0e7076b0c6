/*
 * Shows the chosen media as a grid of thumbnails and adds one extra "add" tile after them while
 * fewer than selectMax items are chosen. The owner passes in the list with setList, and the
 * adapter removes items from that same list when their delete icon is tapped. Each tile chooses
 * its image source from the media's crop and compress flags. Audio items get a fixed placeholder,
 * and other items are loaded with Glide. A tap on the add tile goes to OnAddPicClickListener. A
 * tap on a thumbnail or its delete icon goes to the optional OnItemClickListener.
 */
package com.raldeto.ufs.ui.community.questionanswer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DateUtils
import com.luck.picture.lib.tools.StringUtils
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R

class GridImageAdapter(private val context: Context, private val mOnAddPicClickListener: OnAddPicClickListener) : RecyclerView.Adapter<GridImageAdapter.ViewHolder>() {

    private val mInflater: LayoutInflater
    private var list: MutableList<LocalMedia> = ArrayList()
    /**
     * This is the cap on chosen media. getItemCount uses it to decide whether the add tile is
     * appended.
     */
    private var selectMax = 9

    companion object {
        const val TYPE_CAMERA = 1
        const val TYPE_PICTURE = 2
    }

    init {
        mInflater = LayoutInflater.from(context)
    }

    fun setSelectMax(selectMax: Int) {
        this.selectMax = selectMax
    }

    /**
     * The reference is stored as it is, so deletions made here also change the caller's list. No
     * notify call is made, so the caller must refresh the adapter after swapping lists.
     */
    fun setList(list: MutableList<LocalMedia>) {
        this.list = list
    }

    /**
     * For example, with selectMax 9 and 3 items there are 4 positions, and position 3 is the add
     * tile. With 9 items there are 9 positions and no add tile.
     */
    override fun getItemCount(): Int {
        return if (list.size < selectMax) {
            list.size + 1
        } else {
            list.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isShowAddItem(position)) {
            TYPE_CAMERA
        } else {
            TYPE_PICTURE
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val itemView = mInflater.inflate(R.layout.item_grid_image, viewGroup, false)
        return ViewHolder(itemView)
    }

    /**
     * 列表项的ViewHolder
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var mImgView: ImageView = view.findViewById(R.id.iv_image)
        internal var mImgDelete: ImageView = view.findViewById(R.id.iv_delete)
        internal var mTvDuration: TextView = view.findViewById(R.id.tv_duration)

    }

    /**
     * 判断是否为添加按钮
     */
    private fun isShowAddItem(position: Int): Boolean {
        // The add tile is only the position just past the last item. That position exists only
        // while getItemCount added the extra slot.
        val size = if (list.size == 0) 0 else list.size
        return position == size
    }

    /**
     * 绑定数据
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            viewHolder.mImgView.setImageResource(R.drawable.icon_add_img)
            viewHolder.mImgView.setOnClickListener { v -> mOnAddPicClickListener.onAddPicClick() }
            viewHolder.mImgDelete.visibility = View.INVISIBLE
        } else {
            viewHolder.mImgDelete.visibility = View.VISIBLE
            viewHolder.mImgDelete.setOnClickListener(View.OnClickListener {
                // The position is read at click time, not captured at bind time, because earlier
                // deletions shift the positions of the items after them.
                val index = viewHolder.adapterPosition
                // 这里有时会返回-1造成数据下标越界,具体可查看getAdapterPosition()方法说明
                if (index == RecyclerView.NO_POSITION) return@OnClickListener
                list.removeAt(index)
                notifyItemRemoved(index)
                // Items from index onward are marked changed so they rebind and stay in step with
                // the shorter list.
                notifyItemRangeChanged(index, list.size)
                // The listener gets the removed index and the list after the removal.
                mItemClickListener?.let {
                    it.onItemDelete(index, list)
                }
            })

            val media = list[position]
            val chooseModel = media.mimeType
            val path: String
            // A cropped-only item uses cutPath. Any compressed item, cropped or not, uses
            // compressPath. Otherwise the original path is used.
            path = if (media.isCut && !media.isCompressed) {
                // 裁剪过
                media.cutPath
            } else if (media.isCompressed || media.isCut && media.isCompressed) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                media.compressPath
            } else {
                // 原图
                media.path
            }
            val compressPath = media.isCompressed
            val pictureType = PictureMimeType.isPictureType(media.pictureType)
            val cut = media.isCut
            val duration = media.duration
            viewHolder.mTvDuration.visibility = if (pictureType == 2) View.VISIBLE else View.GONE
            // Audio items show the audio drawable and always keep the duration label visible. All
            // other items get the video drawable.
            if (chooseModel == PictureMimeType.ofAudio()) {
                viewHolder.mTvDuration.visibility = View.VISIBLE
                val drawable = ContextCompat.getDrawable(context, R.drawable.picture_audio)
                StringUtils.modifyTextViewDrawable(viewHolder.mTvDuration, drawable, 0)
            } else {
                val drawable = ContextCompat.getDrawable(context, R.drawable.video_icon)
                StringUtils.modifyTextViewDrawable(viewHolder.mTvDuration, drawable, 0)
            }
            viewHolder.mTvDuration.text = DateUtils.timeParse(duration)
            // Audio items get a fixed placeholder instead of a Glide load of the chosen path.
            if (chooseModel == PictureMimeType.ofAudio()) {
                viewHolder.mImgView.setImageResource(R.drawable.audio_placeholder)
            } else {
                // 图片加载
                GlideApp.with(viewHolder.itemView.context)
                        .load(path)
                        .placeholder(R.color.color_88FFFFFF)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.mImgView)
            }
            // itemView 的点击事件
            if (mItemClickListener != null) {
                // The click handler is only attached if a listener was set before this bind, and
                // it reports the holder's current position.
                viewHolder.itemView.setOnClickListener { view ->
                    val adapterPosition = viewHolder.adapterPosition
                    mItemClickListener!!.onItemClick(adapterPosition, view)
                }
            }
        }
    }

    private var mItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mItemClickListener = listener
    }
}
