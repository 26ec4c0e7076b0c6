/*
 * Shows a dialog-style screen for writing either a top-level comment on a post or a reply to a
 * comment; which one depends on whether the launching intent carries a PostCommentVo or a
 * PostReplyVo. The send button copies the trimmed text into that object and hands it to
 * PostCommentReplyViewModel. Observers on the view model's live data return the created DTO to the
 * caller and close the screen. In comment mode, picking images instead returns the draft and the
 * chosen media to the caller without posting. An emoji keyboard and a soft-keyboard watcher share
 * the emoji button's selected state.
 */
package com.raldeto.ufs.ui.community.comment

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.view.View

import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.widget.ReplySpan
import com.raldeto.ufs.lib.widget.emoji.EmojiFilter
import com.raldeto.ufs.lib.widget.emoji.EmojiKeyboardView
import com.raldeto.ufs.lib.widget.emoji.SoftKeyboardWatchConstraintLayout
import com.raldeto.ufs.ui.community.CommunityTypeEnum
import com.raldeto.ufs.utils.PhotoSelectorUtils
import com.raldeto.ufs.widget.add
import com.raldeto.ufs.widget.toast

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.dialog_activity_comment_menu.*

class CommentMenuDialogActivity : BaseActivity() {

    // Non-null only in comment mode; it also decides whether the image button is shown.
    private val mPostCommentVo by lazy { intent.getParcelableExtra<PostCommentVo?>("PostCommentVo") }

    // Non-null only in reply mode; the companion start functions put exactly one of the two
    // objects into the intent.
    private val mPostCommentReplyVo by lazy { intent.getParcelableExtra<PostReplyVo?>("PostReplyVo") }

    private val mViewModel by lazy {
        // The factory runs only when no view model exists yet for this activity, so a recreated
        // screen reuses the pending request. The CommunityTypeEnum extra must be present, because
        // the non-null cast throws otherwise.
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                val communityTypeEnum = intent.getSerializableExtra("CommunityTypeEnum") as CommunityTypeEnum
                return PostCommentReplyViewModel(communityTypeEnum) as T
            }
        }).get(PostCommentReplyViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_activity_comment_menu)

        this@CommentMenuDialogActivity.btnSend.setImageResource(
                when (mViewModel.communityTypeEnum) {
                    CommunityTypeEnum.E_COURSE , CommunityTypeEnum.ACTIVITIES -> R.drawable.selector_icon_send_orange
                    CommunityTypeEnum.OFFLINE_COURSE , CommunityTypeEnum.CASE -> R.drawable.selector_icon_send_amber
                    CommunityTypeEnum.FORMULA -> R.drawable.selector_icon_send_green
                    CommunityTypeEnum.QUESTION_ANSWER -> R.drawable.selector_icon_send_blue
                }
        )

        // Tapping the empty area outside the panel dismisses the dialog without sending.
        space.setOnClickListener { transitionFinish() }

        // Image attachment is only offered for top-level comments, which is what lets
        // onActivityResult assume mPostCommentVo is non-null.
        if (mPostCommentVo == null) {
            btnImage.visibility = View.GONE
        } else {
            btnImage.visibility = View.VISIBLE
            btnImage.setOnClickListener {
                PhotoSelectorUtils.with(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(2)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(188)
            }
        }


        // On success the text is cleared, the returned comment DTO goes back to the caller as
        // "CommentDto", and the screen closes. On error the screen stays open so the user can
        // retry, and any other state is ignored.
        mViewModel.postCommentLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                toast(this@CommentMenuDialogActivity, "发送成功")
                editText.setText("")
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("CommentDto", it.t)
                })
                transitionFinish()
            } else if (it.state == HttpStateEnum.ERROR) {
                toast(this@CommentMenuDialogActivity, "发送失败")
            }
        })

        // Same flow as the comment observer, but the reply DTO is returned under "ReplyDto".
        mViewModel.postReplyLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                toast(this@CommentMenuDialogActivity, "发送成功")
                editText.setText("")
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("ReplyDto", it.t)
                })
                transitionFinish()
            } else if (it.state == HttpStateEnum.ERROR) {
                toast(this@CommentMenuDialogActivity, "发送失败")
            }
        })


        // The reply prefix is a ReplySpan laid over a single space, so the text itself holds only
        // " ". This keeps the prefix out of the posted content once it is trimmed.
        mPostCommentReplyVo?.let {
            val builder = SpannableStringBuilder()
            val color = ContextCompat.getColor(this, R.color.color_blue)
            builder.append(" ")
            builder.setSpan(ReplySpan("回复 ${it.replyName}: ", color), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            editText.setText(builder)
            editText.setSelection(builder.length)
        }

        // Send is enabled only when the trimmed text is non-empty. With the reply prefix alone, "
        // ".trim() is "", so send stays disabled until the user types something.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                btnSend.isEnabled = s.toString().trim().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // The text set for a reply was set before this watcher was registered, so the initial
        // disabled state has to be forced here.
        btnSend.isEnabled = false
        // Only one of the two objects is non-null, so each tap posts either a comment or a reply.
        // For example, a reply text of " hi " is sent as "hi", because trimming drops the leading
        // space that carries the span.
        btnSend.setOnClickListener {
            mPostCommentVo?.let {
                it.content = editText.text.toString().trim()
                mViewModel.postComment(it)
            }
            mPostCommentReplyVo?.let {
                it.content = editText.text.toString().trim()
                mViewModel.postReply(it)
            }
        }

        this@CommentMenuDialogActivity.btnEmoji.setOnClickListener {
            emojiKeyboard.switcher()
        }
        // Opening the system keyboard deselects the emoji button. When the system keyboard closes,
        // the button mirrors whether the emoji panel is what took its place.
        rootView.addOnResizeListener(object : SoftKeyboardWatchConstraintLayout.OnResizeListener {
            override fun onSoftPop(height: Int) {
                this@CommentMenuDialogActivity.btnEmoji.isSelected = false
            }

            override fun onSoftClose() {
                this@CommentMenuDialogActivity.btnEmoji.isSelected = emojiKeyboard.isEmojiKeyboardOpen
            }
        })

        emojiKeyboard.addOnEmojiKeyBoardListener(object : EmojiKeyboardView.OnEmojiKeyBoardListener {
            override fun onOpen(height: Int) {

            }

            override fun onClose() {
                this@CommentMenuDialogActivity.btnEmoji.isSelected = false
            }
        })
        // Emoji picked from the panel are entered into this field.
        emojiKeyboard.editText = editText
        // Each text change is passed to EmojiFilter with the change's start offset, so inserted
        // text is filtered as it is typed or pasted.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                EmojiFilter.filter(editText,charSequence, start)
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })


        // The hop to the io scheduler and back to the main thread means this runs after onCreate
        // has returned. On a first start only (a re-created screen keeps its restored text), for a
        // reply, the text is rebuilt with the reply prefix span and the cursor is moved to the end.
        val disposable = Single.just("").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (savedInstanceState != null) return@subscribe
                    if (mPostCommentReplyVo != null) {
                        val builder = SpannableStringBuilder()
                        val color = ContextCompat.getColor(this, R.color.blue)
                        builder.append(" ")
                        builder.setSpan(ReplySpan("回复 ${mPostCommentReplyVo!!.replyName}: ", color), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        builder.append(it)
                        editText.setText(builder)
                        editText.setSelection(builder.length)
                    } else {
                        editText.setText(it)
                    }
                    editText.setSelection(editText.text.length)
                }) {}
        // The subscription is handed to the activity's mDisposable through the add extension.
        disposable.add(mDisposable)
    }

    // Reverses the shared-element or window transition the caller may have passed in
    // ActivityOptionsCompat. finishAfterTransition needs API 21, so older devices fall back to a
    // plain finish.
    private fun transitionFinish() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition()
        } else {
            finish()
        }
    }

    // Request code 188 matches the gallery call in onCreate. The draft text is saved into
    // mPostCommentVo and returned with up to two selected images under "ImageList", leaving the
    // caller to upload and post. A cancelled pick leaves the dialog open.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            mPostCommentVo!!.content = editText.text.toString().trim()
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("ImageList", arrayListOf<LocalMedia>().apply {
                    addAll(PictureSelector.obtainMultipleResult(data))
                })
                putExtra("PostCommentVo", mPostCommentVo)
            })
            finish()
        }
    }

    // The caller receives every result of this screen in its onActivityResult under REQUEST_CODE.
    companion object {
        const val REQUEST_CODE = 1983
        /**
         * Comment mode always needs transition options, while the reply overload below lets them
         * default to null.
         */
        fun start(activity: Activity, communityTypeEnum: CommunityTypeEnum, optionsCompat: ActivityOptionsCompat, postCommentVo: PostCommentVo) {
            start(activity, communityTypeEnum, optionsCompat, postCommentVo, null)
        }

        fun start(activity: Activity, communityTypeEnum: CommunityTypeEnum, optionsCompat: ActivityOptionsCompat? = null, postCommentReplyVo: PostReplyVo) {
            start(activity, communityTypeEnum, optionsCompat, null, postCommentReplyVo)
        }

        /**
         * Both extras are always written, one of them null, and onCreate branches on which one is
         * non-null. Without options the activity starts with the default animation.
         */
        private fun start(activity: Activity, communityTypeEnum: CommunityTypeEnum, optionsCompat: ActivityOptionsCompat?, postCommentVo: PostCommentVo?, postCommentReplyVo: PostReplyVo?) {
            val intent = Intent(activity, CommentMenuDialogActivity::class.java).apply {
                putExtra("PostCommentVo", postCommentVo)
                putExtra("PostReplyVo", postCommentReplyVo)
                putExtra("CommunityTypeEnum", communityTypeEnum)
            }
            if (optionsCompat == null)
                activity.startActivityForResult(intent, REQUEST_CODE)
            else
                activity.startActivityForResult(intent, REQUEST_CODE, optionsCompat.toBundle())
        }
    }
}
