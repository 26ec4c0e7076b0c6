/*
 * Wraps the two unread count requests; HttpTransformer posts each result to its LiveData, and
 * mDisposable holds both subscriptions.
 */
package com.raldeto.ufs.ui.user.message

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.widget.add

class MyMessageViewModel : BaseViewModel() {
    val notificationCountLiveData = MutableLiveData<HttpState<Int>>()
    /**
     * The comment count arrives wrapped in a dto, read through its count field by
     * MyMessageActivity.
     */
    val commentCountLiveData = MutableLiveData<HttpState<MessageCommentCountDto>>()

    fun getNotificationCount() {
        HttpApp.api.noticeMessageCount()
                .compose(HttpTransformer(notificationCountLiveData))
                .subscribe()
                .add(mDisposable)
    }

    fun getCommentCount() {
        HttpApp.api.noticeCommentCount()
                .compose(HttpTransformer(commentCountLiveData))
                .subscribe()
                .add(mDisposable)
    }
}
