/*
 * Loads paged replies to one comment and deletes single replies, sending each request to the API
 * endpoint for the community section this model was built with. Results pass through
 * HttpTransformer into LiveData for the UI to observe, and each subscription is added to
 * mDisposable. Set commendId before calling getReplayList.
 */
package com.raldeto.ufs.ui.community.comment

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BasePagingDto
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.community.CommunityTypeEnum
import com.raldeto.ufs.widget.add

class ReplayViewModel(val communityTypeEnum : CommunityTypeEnum) : BaseViewModel() {

    /**
     * Id of the comment whose replies are fetched; it stays 0 until the caller assigns it.
     */
    var commendId = 0L
    // 无用
    var count = 0

    val replyListLiveData = MutableLiveData<HttpState<BasePagingDto<ReplyDto>>>()
    /**
     * Sections with no reply endpoint take the else branch and return before any request, so the
     * LiveData is never updated.
     */
    fun getReplayList(page: Int) {
        when (communityTypeEnum) {
            CommunityTypeEnum.FORMULA -> HttpApp.api.getFormulaCommentReply(commendId,page)
            CommunityTypeEnum.CASE -> HttpApp.api.getCaseCommentReply(commendId,page)
            CommunityTypeEnum.QUESTION_ANSWER -> HttpApp.api.getQuestionCommentReply(commendId,page)
            CommunityTypeEnum.ACTIVITIES -> HttpApp.api.getActivitiesCommentReply(commendId,page)
            // Both course kinds share one reply endpoint.
            CommunityTypeEnum.E_COURSE,CommunityTypeEnum.OFFLINE_COURSE -> HttpApp.api.getCourseCommentReply(commendId,page)
            else -> return
        }.compose(HttpTransformer(replyListLiveData)).subscribe().add(mDisposable)
    }

    val deleteReplyLiveData = MutableLiveData<HttpState<ReplyDto>>()

    /**
     * On success the result is rebuilt to carry the deleted ReplyDto, so observers know which item
     * to remove; failed results pass through unchanged.
     */
    fun deleteReplay(replyDot: ReplyDto) {
        when (communityTypeEnum) {
            CommunityTypeEnum.FORMULA -> HttpApp.api.deleteFormulaReply(replyDot.id)
            CommunityTypeEnum.CASE -> HttpApp.api.deleteCaseReply(replyDot.id)
            CommunityTypeEnum.QUESTION_ANSWER -> HttpApp.api.deleteQuestionReply(replyDot.id)
            CommunityTypeEnum.ACTIVITIES -> HttpApp.api.deleteActivitiesReply(replyDot.id)
            CommunityTypeEnum.E_COURSE,CommunityTypeEnum.OFFLINE_COURSE -> HttpApp.api.deleteCourseReply(replyDot.id)
            else -> return
        }.map { if (HttpCodeEnum.isSuccess(it.errorCode)) BaseResult(it.errorCode,it.errorMsg,replyDot) else it }
            .compose(HttpTransformer(deleteReplyLiveData))
            .subscribe()
            .add(mDisposable)
    }
}
