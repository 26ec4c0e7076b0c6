/*
 * Sends an edited question's supplementary text to the server and publishes the request states in
 * mEditViewModel; the subscription joins mDisposable.
 */
package com.raldeto.ufs.ui.community.questionanswer

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.widget.add

class QuestionAnswerDetailEditViewModel : BaseViewModel() {
    val mEditViewModel = MutableLiveData<HttpState<Any>>()
    /**
     * Both arguments are nullable and are passed unchanged to the API call.
     */
    fun editQuestion(questionId: Long?,supplyContent: String? =""){
        HttpApp.api.upDateQuestion(questionId,supplyContent)
            .compose(HttpTransformer(mEditViewModel))
            .subscribe()
            .add(mDisposable)
    }
}
