/*
 * Lets the user write a comment with text, emoji and up to two images, sends it through
 * PostCommentReplyViewModel, and returns the posted result to the fragment that opened it. The
 * fragment calls start, which packs the images, the PostCommentVo and the CommunityTypeEnum into
 * intent extras. The lazy properties read those extras back when onCreate first touches them. A
 * send either posts the text straight away or hands the images and the comment to uploadImages.
 * When postCommentLiveData reports SUCCESS, the activity sets RESULT_OK with a "CommentDto" extra
 * and finishes. Gallery picks come back through onActivityResult under request code 188.
 */
package com.raldeto.ufs.ui.community.comment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.lib.widget.emoji.EmojiFilter
import com.raldeto.ufs.lib.widget.emoji.EmojiKeyboardConstraintLayout
import com.raldeto.ufs.lib.widget.emoji.EmojiKeyboardView
import com.raldeto.ufs.lib.widget.emoji.SoftKeyboardWatchConstraintLayout
import com.raldeto.ufs.ui.community.CommunityTypeEnum
import com.raldeto.ufs.utils.PhotoSelectorUtils
import com.raldeto.ufs.widget.toast

class CommentEditActivity : BaseActivity() {

    companion object {

        /**
         * The calling fragment matches this code in its own onActivityResult to read the
         * "CommentDto" extra.
         */
        const val REQUEST_CODE = 19234

        fun start(
            activity: Fragment,
            communityTypeEnum: CommunityTypeEnum,
            postCommentVo: PostCommentVo,
            imageList: List<LocalMedia>
        ) {
            val intent = Intent(activity.context, CommentEditActivity::class.java)
            intent.putExtra("ImageList", ArrayList(imageList))
            intent.putExtra("PostCommentVo", postCommentVo)
            intent.putExtra("CommunityTypeEnum", communityTypeEnum)
            // Started from the fragment rather than its activity, so the result is delivered to
            // that fragment's onActivityResult.
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    /**
     * A custom factory is needed because the view model takes the community type as a constructor
     * argument. The factory runs only when no instance exists yet for this activity. A missing
     * extra makes the cast throw.
     */
    private val mViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return PostCommentReplyViewModel(intent.getSerializableExtra("CommunityTypeEnum") as CommunityTypeEnum) as T
            }
        }).get(PostCommentReplyViewModel::class.java)
    }

    /**
     * The same object is reused for every send, and its content is overwritten just before each
     * post or upload.
     */
    private val mPostCommentVo by lazy {
        intent.getParcelableExtra<Parcelable>("PostCommentVo") as PostCommentVo
    }

    private val mAdapter by lazy {
        object : BaseQuickAdapter<LocalMedia, BaseViewHolder>(
            R.layout.item_edit_comment_image,
            arrayListOf()
        ) {
            /**
             * Each cell shows the compressed copy of the image, taken from compressPath.
             */
            override fun convert(helper: BaseViewHolder, item: LocalMedia) {
                helper.getView<ImageView>(R.id.imageView).apply {
                    GlideApp
                        .with(this)
                        .load(item.compressPath)
                        .into(this)
                }
                helper.addOnClickListener(R.id.btnDelete)
            }
        }.apply {
            onItemChildClickListener =
                BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                    if (view.id == R.id.btnDelete) {
                        // Removal changes the adapter's data list. That list both sets the image
                        // limit and is what gets sent.
                        adapter.remove(position)
                    }
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied after super.onCreate but before setContentView, so the layout
        // inflates with the section's colors. This first use of mViewModel also reads the enum
        // extra.
        when (mViewModel.communityTypeEnum) {
            CommunityTypeEnum.ACTIVITIES,
            CommunityTypeEnum.E_COURSE -> setTheme(R.style.AppTheme_Orange)

            CommunityTypeEnum.CASE,
            CommunityTypeEnum.OFFLINE_COURSE -> setTheme(R.style.AppTheme_Amber)

            CommunityTypeEnum.FORMULA -> setTheme(R.style.AppTheme_Green)

            CommunityTypeEnum.QUESTION_ANSWER -> setTheme(R.style.AppTheme_Blue)
        }
        setContentView(R.layout.activity_comment_edit)
        // checkState runs for every state, including SUCCESS, after the result has been set.
        mViewModel.postCommentLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                toast("发送成功")
                setResult(Activity.RESULT_OK, Intent().putExtra("CommentDto", it.t))
                finish()
            }
            checkState(it)
        })
        // Only LOADING and ERROR act here; other upload states are ignored by this observer.
        mViewModel.imageUploadLiveData.observe(this, Observer {
            when (it!!.state) {
                HttpStateEnum.LOADING -> showLoading()
                HttpStateEnum.ERROR -> {
                    dismissLoading()
                    toast(it.msg)
                }
            }
        })
        findViewById<EditText>(R.id.editText).apply {
            setText(mPostCommentVo.content)
        }

        findViewById<ImageView>(R.id.btnImage).setOnClickListener {
            // At most two images can be attached in total
            val maxCount = 2 - mAdapter.data.size
            if (maxCount <= 0) return@setOnClickListener

            // Request code 188 must match the check in onActivityResult.
            PhotoSelectorUtils.with(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(2)
                .selectionMode(PictureConfig.MULTIPLE)
                .selectionMedia(mAdapter.data)
                .forResult(188)
        }

        findViewById<TitleView>(R.id.title_view).setRightTextListener {
            val editText = findViewById<EditText>(R.id.editText)
            val content = editText.text.toString().trim()

            // Because of trim, whitespace-only text counts as empty. Empty text alone is still
            // allowed when at least one image is attached.
            if (mAdapter.data.isEmpty() && content.isEmpty()) {
                toast("说点什么吧！")
                return@setRightTextListener
            }

            // Content is written into mPostCommentVo in both branches, so whatever is sent carries
            // the trimmed text.
            if (mAdapter.data.isEmpty()) {
                mPostCommentVo.content = content
                mViewModel.postComment(mPostCommentVo)

            } else {
                mPostCommentVo.content = content
                mViewModel.uploadImages(mAdapter.data, mPostCommentVo)
            }
        }
        findViewById<ImageView>(R.id.btnEmoji).setOnClickListener {
            findViewById<EmojiKeyboardView>(R.id.emojiKeyboard).switcher()
        }
        findViewById<EmojiKeyboardConstraintLayout>(R.id.rootView).addOnResizeListener(object :
            SoftKeyboardWatchConstraintLayout.OnResizeListener {
            override fun onSoftPop(keyboardHeight: Int) {
                findViewById<ImageView>(R.id.btnEmoji).isSelected = false
            }

            // When the system keyboard closes, the emoji button's selected state follows whether
            // the emoji keyboard is currently open.
            override fun onSoftClose() {
                findViewById<ImageView>(R.id.btnEmoji).isSelected =
                    findViewById<EmojiKeyboardView>(R.id.emojiKeyboard).isEmojiKeyboardOpen
            }
        })

        findViewById<EmojiKeyboardView>(R.id.emojiKeyboard)
            .addOnEmojiKeyBoardListener(object :
                EmojiKeyboardView.OnEmojiKeyBoardListener {
                override fun onOpen(height: Int) {
                }

                override fun onClose() {
                    findViewById<ImageView>(R.id.btnEmoji).isSelected = false
                }
            })

        // Links the emoji keyboard to this field so that tapping an emoji inserts it into the
        // comment text.
        findViewById<EmojiKeyboardView>(R.id.emojiKeyboard)
            .editText = findViewById(R.id.editText)

        findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Each change hands the field, the new text and the start offset of the change to
                // EmojiFilter.
                EmojiFilter.filter(findViewById(R.id.editText), s, start)
            }

        })

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = mAdapter
        }.also {
            // Loads the images passed in by the caller; the !! throws if the "ImageList" extra is
            // absent.
            mAdapter.replaceData(intent.getParcelableArrayListExtra("ImageList")!!)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            // The picker was seeded with the current images through selectionMedia, so its result
            // replaces the list instead of being appended to it, which avoids duplicates.
            mAdapter.replaceData(PictureSelector.obtainMultipleResult(data))
        }
    }
}
