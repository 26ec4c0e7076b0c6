/*
 * Fetches the coach's members over HTTP into memberLiveData and keeps a local copy so search can
 * filter without another request. The copy is refreshed only when a response arrives in the
 * SUCCESS state. Before that, search posts an empty list.
 */
package com.raldeto.ufs.ui.coach.customer

import androidx.lifecycle.MutableLiveData

import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.widget.add

class CoachSelectMemberViewModel : BaseViewModel() {
    val memberLiveData = MutableLiveData<HttpState<List<MemberDto>>>()
    private val memberList = arrayListOf<MemberDto>()

    fun getMember() {
        HttpApp.api.getCoachMember().compose(HttpTransformer(memberLiveData)).doOnSuccess {
            if (it.state == HttpStateEnum.SUCCESS) {
                memberList.clear()
                // A null payload leaves the cache cleared rather than holding the previous list.
                it.t?.let { list -> memberList.addAll(list) }
            }
        }.subscribe().add(mDisposable)
    }

    fun search(searchText: String?) {
        if (searchText.isNullOrEmpty())
            memberLiveData.postValue(HttpState.SUCCESS(memberList))
        else {
            // The match is a case-sensitive substring test on players: "an" matches "Dan" but not
            // "ANNA".
            memberLiveData.postValue(HttpState.SUCCESS(memberList.filter { it.players.contains(searchText) }))
        }
    }
}
