/*
 * Sends a community comment or reply to the server endpoint that matches the view model's
 * community type. It can also upload local images first, so their URLs go along with the comment.
 * Each request is composed with HttpTransformer and bound to one of three LiveData fields.
 * uploadImages ends by calling postComment, so an image comment reports on both
 * imageUploadLiveData and postCommentLiveData.
 */
package com.raldeto.ufs.ui.community.comment

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.luck.picture.lib.entity.LocalMedia
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.data.FileUploadDto
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.community.CommunityTypeEnum
import com.raldeto.ufs.utils.UploadUtils
import com.raldeto.ufs.widget.add

/**
 * The community type is fixed at construction and picks the endpoint for every later call, so one
 * instance serves one kind of community content.
 */
@Suppress("UNCHECKED_CAST")
class PostCommentReplyViewModel(val communityTypeEnum: CommunityTypeEnum) : BaseViewModel() {
    /**
     * Receives the state of comment posts, whether started directly or after an image upload.
     */
    val postCommentLiveData = MutableLiveData<HttpState<CommentDto>>()
    /**
     * Receives the state of reply posts from postReply.
     */
    val postReplyLiveData = MutableLiveData<HttpState<ReplyDto>>()
    /**
     * Receives the state of the image upload that comes before an image comment.
     */
    val imageUploadLiveData = MutableLiveData<HttpState<List<FileUploadDto>>>()

    /**
     * A null content or pic is sent as an empty string, so a text-only comment carries an empty
     * picture field.
     */
    fun postComment(postCommentVo: PostCommentVo) {
        when (communityTypeEnum) {
            CommunityTypeEnum.ACTIVITIES -> {
                HttpApp.api.postActivitiesComment(
                    postCommentVo.communityId,
                    postCommentVo.content ?: "",
                    postCommentVo.pic ?: ""
                ).compose(HttpTransformer(postCommentLiveData)).subscribe().add(mDisposable)
            }
            CommunityTypeEnum.CASE -> {
                HttpApp.api.postCaseComment(
                    postCommentVo.communityId,
                    postCommentVo.content ?: "",
                    postCommentVo.pic ?: ""
                ).compose(HttpTransformer(postCommentLiveData)).subscribe().add(mDisposable)
            }
            CommunityTypeEnum.FORMULA -> {
                HttpApp.api.postFormulaComment(
                    postCommentVo.communityId,
                    postCommentVo.content ?: "",
                    postCommentVo.pic ?: ""
                ).compose(HttpTransformer(postCommentLiveData)).subscribe().add(mDisposable)
            }
            CommunityTypeEnum.QUESTION_ANSWER -> {
                HttpApp.api.postQuestionComment(
                    postCommentVo.communityId,
                    postCommentVo.content ?: "",
                    postCommentVo.pic ?: ""
                ).compose(HttpTransformer(postCommentLiveData)).subscribe().add(mDisposable)
            }
            // Both course types share one comment endpoint, and the type itself is not among the
            // arguments.
            CommunityTypeEnum.E_COURSE, CommunityTypeEnum.OFFLINE_COURSE -> {
                HttpApp.api.postCourseComment(
                    postCommentVo.communityId,
                    postCommentVo.content ?: "",
                    postCommentVo.pic ?: ""
                ).compose(HttpTransformer(postCommentLiveData)).subscribe().add(mDisposable)
            }
        }
    }


    /**
     * replyId stays nullable and is passed as is, while a null content becomes an empty string.
     */
    fun postReply(postCommentReplyVo: PostReplyVo) {
        when (communityTypeEnum) {
            CommunityTypeEnum.ACTIVITIES -> {
                HttpApp.api.postActivitiesRelay(
                    postCommentReplyVo.commentId,
                    postCommentReplyVo.replyId,
                    postCommentReplyVo.content ?: ""
                ).compose(HttpTransformer(postReplyLiveData)).subscribe().add(mDisposable)
            }
            CommunityTypeEnum.CASE -> {
                HttpApp.api.postCaseRelay(
                    postCommentReplyVo.commentId,
                    postCommentReplyVo.replyId,
                    postCommentReplyVo.content ?: ""
                ).compose(HttpTransformer(postReplyLiveData)).subscribe().add(mDisposable)
            }
            CommunityTypeEnum.FORMULA -> {
                HttpApp.api.postFormulaRelay(
                    postCommentReplyVo.commentId,
                    postCommentReplyVo.replyId,
                    postCommentReplyVo.content ?: ""
                ).compose(HttpTransformer(postReplyLiveData)).subscribe().add(mDisposable)
            }
            // Only the question-answer endpoint also takes replyName, placed between replyId and
            // content.
            CommunityTypeEnum.QUESTION_ANSWER -> {
                HttpApp.api.postQuestionRelay(
                    postCommentReplyVo.commentId,
                    postCommentReplyVo.replyId,
                    postCommentReplyVo.replyName, postCommentReplyVo.content ?: ""
                ).compose(HttpTransformer(postReplyLiveData)).subscribe().add(mDisposable)
            }
            CommunityTypeEnum.E_COURSE, CommunityTypeEnum.OFFLINE_COURSE -> {
                HttpApp.api.postCourseRelay(
                    postCommentReplyVo.commentId,
                    postCommentReplyVo.replyId,
                    postCommentReplyVo.content ?: ""
                ).compose(HttpTransformer(postReplyLiveData)).subscribe().add(mDisposable)
            }
        }
    }

    /**
     * Uploads the images, turns the returned paths into absolute URLs, stores them comma-joined in
     * postCommentVo.pic, then posts the comment, so postCommentVo is changed in place.
     */
    fun uploadImages(imageList: List<LocalMedia>, postCommentVo: PostCommentVo) {
        // If UploadUtils returns null, the safe calls skip the whole chain, so nothing is uploaded
        // or posted.
        UploadUtils.uploadLocalMedia(imageList)
            ?.compose(HttpTransformer(imageUploadLiveData))
            ?.doOnSuccess {
                // Only a SUCCESS state leads to the comment, and any other state ends without
                // posting.
                if (it.state == HttpStateEnum.SUCCESS) {
                    // Relative paths are resolved against the public file storage
                    val picList = it.t!!.map { fileUploadDto ->
                        (fileUploadDto.cdnUri.takeIf { cdnUri ->
                            cdnUri.isEmpty() || cdnUri.startsWith("http")
                        } ?: "https://storage.example/course-public-files/${fileUploadDto.cdnUri}")
                    }.toList()
                    postCommentVo.pic = TextUtils.join(",", picList)
                    // The comment post starts inside the upload callback, so its state is reported
                    // on postCommentLiveData, not imageUploadLiveData.
                    postComment(postCommentVo)
                }
            }
            ?.subscribe()?.add(mDisposable)
    }

}
