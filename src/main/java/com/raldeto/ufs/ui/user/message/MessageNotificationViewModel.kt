package com.raldeto.ufs.ui.user.message

import androidx.lifecycle.MutableLiveData

import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BasePagingDto
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.widget.add

class MessageNotificationViewModel : BaseViewModel() {
    val mMessageListLiveData = MutableLiveData<HttpState<BasePagingDto<MessageNotificationDto>>>()
    val mMessageReadLiveData = MutableLiveData<HttpState<Any>>()
    var position: Int? = -1

    /**
     * 消息通知
     */
    fun messageList(page: Int) {
        HttpApp.api.noticeList(page)
            .compose(HttpTransformer(mMessageListLiveData))
            .subscribe().add(mDisposable)
    }

    /**
     * 已读消息
     */
    fun messageRead(ids: MutableList<String>) {
        var params = mutableMapOf<String, MutableList<String>>()
        params.put("ids", ids)
        HttpApp.api.noticeRead(params)
            .compose(HttpTransformer(mMessageReadLiveData))
            .subscribe().add(mDisposable)
    }
}
