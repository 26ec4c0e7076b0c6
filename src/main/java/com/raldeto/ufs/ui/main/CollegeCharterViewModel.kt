/*
 * Holds the charter request state for the activity; collegeCharter starts one call each time it
 * runs, for example on every pull-to-refresh.
 */
package com.raldeto.ufs.ui.main

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.widget.add

class CollegeCharterViewModel : BaseViewModel() {
    val mCollegeCharterLiveData = MutableLiveData<HttpState<List<CollegeCharterDto>>>()

    fun collegeCharter() {
        // The subscription is added to mDisposable from BaseViewModel.
        HttpApp.api.getCollegeCharter().compose(HttpTransformer(mCollegeCharterLiveData)).subscribe().add(mDisposable)
    }
}
