/*
 * Requests the count of ongoing activities and exposes the request state as live data for the
 * community fragment to observe.
 */
package com.raldeto.ufs.ui.community

import androidx.lifecycle.MutableLiveData

import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.community.activities.PlayingDto
import com.raldeto.ufs.widget.add

class CommunityViewModel : BaseViewModel() {

    val playingLiveData = MutableLiveData<HttpState<PlayingDto>>()

    //获取进行中数量
    fun getPlayingCount() {
        // The result flows into playingLiveData through HttpTransformer, and the subscription is
        // added to mDisposable from BaseViewModel.
        HttpApp.api.getPlayingActivities()
            .compose(HttpTransformer(playingLiveData))
            .subscribe()
            .add(mDisposable)
    }
}
