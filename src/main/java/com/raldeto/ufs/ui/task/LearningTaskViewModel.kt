/*
 * Fetches the learning task list from the HTTP API and publishes each request state through
 * mTaskListLiveData, which the fragment observes. Every subscription is added to mDisposable.
 */
package com.raldeto.ufs.ui.task

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.widget.add

class LearningTaskViewModel : BaseViewModel() {

    val mTaskListLiveData: MutableLiveData<HttpState<List<LearningTaskDto>>> = MutableLiveData()

    fun taskList() {
        HttpApp.api.taskList().compose(HttpTransformer(mTaskListLiveData)).subscribe().add(mDisposable)
    }
}
