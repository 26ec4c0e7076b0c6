/*
 * Loads, deletes, likes and hates comments for one community item, sending each request to the
 * endpoint that matches the item's community type. Each method builds an Observable from
 * HttpApp.api, may rewrite a successful BaseResult, passes it through HttpTransformer into one of
 * the LiveData fields, and registers the subscription with add on mDisposable. A type with no
 * matching branch yields null, so no request is sent and its LiveData never changes. The like and
 * hate methods change the CommentDto they are given in place.
 */
package com.raldeto.ufs.ui.community.comment

import androidx.lifecycle.MutableLiveData

import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.BasePagingDto
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.community.CommunityTypeEnum
import com.raldeto.ufs.widget.add

/**
 * communityTypeEnum and communityId are fixed at construction, so one instance serves exactly one
 * item; a different item needs a new view model.
 */
class CommentViewModel(
    val communityTypeEnum: CommunityTypeEnum,
    private val communityId: Long
) : BaseViewModel() {

    /**
     * Each field receives the HttpState sequence from HttpTransformer for its own request kind, so
     * observers can tell the result of a delete from a like even when both are in flight.
     */
    val commentListLiveData = MutableLiveData<HttpState<BasePagingDto<CommentDto>>>()
    val hotCommentListLiveData = MutableLiveData<HttpState<List<CommentDto>>>()
    val deleteCommentLiveData = MutableLiveData<HttpState<Any>>()
    val likeCommentLiveData = MutableLiveData<HttpState<Any>>()
    val unlikeCommentLiveData = MutableLiveData<HttpState<Any>>()

    /**
     * Read on every getCommentList call, so changing it only affects pages requested afterwards;
     * already loaded pages keep their old order.
     */
    var sortType = SortTypeEnum.TIME

    /**获取所有评价*/
    fun getCommentList(page: Int) {
        // E_COURSE and OFFLINE_COURSE share the course endpoint; any other type falls to else and
        // skips the request.
        when (communityTypeEnum) {
            CommunityTypeEnum.ACTIVITIES -> HttpApp.api.getActivitiesCommentList(
                communityId,
                sortType.type,
                page
            )
            CommunityTypeEnum.CASE -> HttpApp.api.getCaseCommentList(
                communityId,
                sortType.type,
                page
            )
            CommunityTypeEnum.FORMULA -> HttpApp.api.getFormulaCommentList(
                communityId,
                sortType.type,
                page
            )
            CommunityTypeEnum.QUESTION_ANSWER -> HttpApp.api.getQuestionCommentList(
                communityId,
                sortType.type,
                page
            )
            CommunityTypeEnum.E_COURSE,
            CommunityTypeEnum.OFFLINE_COURSE -> HttpApp.api.getCourseCommentList(
                communityId,
                sortType.type,
                page
            )
            else -> null
        }?.let { observable ->
            add(
                observable
                    .compose(HttpTransformer(commentListLiveData))
                    .subscribe(), mDisposable
            )
        }
    }

    /**删除评论*/
    fun deleteComment(comment: CommentDto) {
        when (communityTypeEnum) {
            CommunityTypeEnum.ACTIVITIES -> HttpApp.api.deleteActivitiesComment(comment.id)
            CommunityTypeEnum.CASE -> HttpApp.api.deleteCaseComment(comment.id)
            CommunityTypeEnum.FORMULA -> HttpApp.api.deleteFormulaComment(comment.id)
            CommunityTypeEnum.QUESTION_ANSWER -> HttpApp.api.deleteQuestionComment(comment.id)
            CommunityTypeEnum.E_COURSE,
            CommunityTypeEnum.OFFLINE_COURSE -> HttpApp.api.deleteCourseComment(comment.id)
            else -> null
            }?.let { observable ->
            add(
                observable.map {
                    // On success the data is swapped for the deleted comment itself, so observers
                    // know which entry to drop; a failed result passes through unchanged.
                    if (HttpCodeEnum.isSuccess(it.errorCode)) {
                        BaseResult(it.errorCode, it.errorMsg, comment)
                    } else it
                }.compose(HttpTransformer(deleteCommentLiveData))
                    .subscribe(), mDisposable
            )
        }
    }

    /**点赞评论*/
    fun likeComment(comment: CommentDto) {
        when (communityTypeEnum) {
            CommunityTypeEnum.ACTIVITIES -> HttpApp.api.likeActivitiesComment(comment.id)
            CommunityTypeEnum.CASE -> HttpApp.api.likeCaseComment(comment.id)
            CommunityTypeEnum.FORMULA -> HttpApp.api.likeFormulaComment(comment.id)
            CommunityTypeEnum.QUESTION_ANSWER -> HttpApp.api.likeQuestionComment(comment.id)
            CommunityTypeEnum.E_COURSE,
            CommunityTypeEnum.OFFLINE_COURSE -> HttpApp.api.likeCourseComment(comment.id)
            else -> null
        }?.let { observable ->
            add(
                observable.map {
                    if (HttpCodeEnum.isSuccess(it.errorCode)) {
                        // The flag is flipped first and the count follows the new flag: unliked
                        // with 5 likes becomes liked with 6, liked with 5 becomes unliked with 4.
                        comment.userLikeStatus = !comment.userLikeStatus
                        comment.commentLike += if (!comment.userLikeStatus) -1 else 1
                        BaseResult(it.errorCode, it.errorMsg, comment)
                    } else it
                }.compose(HttpTransformer(likeCommentLiveData))
                    .subscribe(), mDisposable
            )
        }
    }

    /**踩评论*/
    fun unlikeComment(comment: CommentDto) {
        // Calls the question-answer endpoint whatever communityTypeEnum is, with no null branch.
        add(
            HttpApp.api.unlikeQuestionComment(comment.id).map {
                if (HttpCodeEnum.isSuccess(it.errorCode)) {
                    comment.userHateStatus = !comment.userHateStatus
                    // Same order as in likeComment: with commentHate 3, a first hate makes it 4
                    // and a second call brings it back to 3.
                    comment.commentHate += if (!comment.userHateStatus) -1 else 1
                    BaseResult(it.errorCode, it.errorMsg, comment)
                } else it
            }.compose(HttpTransformer(unlikeCommentLiveData))
                .subscribe(), mDisposable
        )
    }

    /**获取热门评论*/
    fun getHotCommentList(all: Boolean = true) {
        // Activities and case requests pass 2 when all is true and 1 otherwise; the formula and
        // question branches ignore all and trim on the client instead.
        when (communityTypeEnum) {
            CommunityTypeEnum.ACTIVITIES -> HttpApp.api.getActivitiesCommentHotList(
                communityId,
                if (all) 2 else 1
            )
            CommunityTypeEnum.CASE -> HttpApp.api.getCaseCommentHotList(
                communityId,
                if (all) 2 else 1
            )
            // 只保留前两条热门评论
            CommunityTypeEnum.FORMULA -> HttpApp.api.getFormulaCommentHotList(communityId).map {
                // A successful list of 5 becomes items 0 and 1; a list of 2 or fewer, or a failed
                // result, is emitted unchanged.
                if (HttpCodeEnum.isSuccess(it.errorCode) && it.data.size > 2) {
                    BaseResult(it.errorCode, it.errorMsg, it.data.subList(0, 2))
                } else
                    it
            }
            CommunityTypeEnum.QUESTION_ANSWER -> HttpApp.api.getQuestionCommentHotList(communityId).map {
                if (HttpCodeEnum.isSuccess(it.errorCode) && it.data.size > 2) {
                    BaseResult(it.errorCode, it.errorMsg, it.data.subList(0, 2))
                } else
                    it
            }
            else -> null
        }?.let { observable ->
            add(
                observable
                    .compose(HttpTransformer(hotCommentListLiveData))
                    .subscribe(), mDisposable
            )
        }
    }
}
