/*
 * Requests one page of comment messages. HttpTransformer routes the outcome into listLiveData, and
 * the subscription is added to mDisposable, so it is tied to the ViewModel's lifetime.
 */
package com.raldeto.ufs.ui.user.message

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BasePagingDto
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.widget.add

class MessageCommentViewModel : BaseViewModel() {

    val listLiveData = MutableLiveData<HttpState<BasePagingDto<MessageCommentDto>>>()

    fun getMessageComment(pg:Int){
        HttpApp.api.getMessageCommentList(pg)
            .compose(HttpTransformer(listLiveData))
            .subscribe()
            .add(mDisposable)
    }
}
