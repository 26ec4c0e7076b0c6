/*
 * Fetches one page of counselee users for a fixed plan type and date and posts the request's HTTP
 * states into userLiveDate. searchText is set from outside before each fetch. Each subscription is
 * added to mDisposable.
 */
package com.raldeto.ufs.ui.coach

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BasePagingDto
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.community.questionanswer.UserInfoDto
import com.raldeto.ufs.widget.add

class CoachSelectUserViewModel(private val templateTypeId: Long, private val date: String) : BaseViewModel() {

    val userLiveDate: MutableLiveData<HttpState<BasePagingDto<UserInfoDto>>> = MutableLiveData()

    var searchText: String = ""

    fun getUserList(page: Int) {
        HttpApp.api.getCoachCounseleeUser(
            templateTypeId,
            if (searchText.isNotEmpty()) searchText else null,
            date,
            page
        ).compose(HttpTransformer(userLiveDate)).subscribe().add(mDisposable)
    }
}
