/*
 * Sends H5 answer-record and ranking requests for one activity, tagging each request with the type
 * "activity" and the activitesId given at construction. Each request is composed with an
 * HttpTransformer bound to its own LiveData field, so the UI observes each call's HttpState
 * separately. subscribe() is called with no handlers, and the resulting Disposable is handed to
 * mDisposable from BaseViewModel. The write methods fill in the type and id fields on a DTO before
 * sending it. Two of them change the object the caller passed in.
 */
package com.raldeto.ufs.ui.community.activities.html

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.H5.HtmlAllRecordDto
import com.raldeto.ufs.ui.H5.HtmlNodeRecordDto
import com.raldeto.ufs.ui.H5.HtmlRecordDto
import com.raldeto.ufs.ui.H5.HtmlUpdateNodeRecordDto
import com.raldeto.ufs.ui.H5.HtmlUpdatePrizeDto
import com.raldeto.ufs.ui.H5.HtmlUserRankDto
import com.raldeto.ufs.widget.add

class ActivitiesHtmlViewModel(val activitesId: Long) : BaseViewModel() {
    /**
     * Each LiveData below is fed only by its matching method, so repeated calls to one method
     * report through the same field.
     */
    val getRecordLiveData = MutableLiveData<HttpState<HtmlRecordDto>>()

    val getRecordAllLiveData = MutableLiveData<HttpState<HtmlAllRecordDto>>()

    val postRecordLiveData = MutableLiveData<HttpState<Any?>>()

    val nodeRecordLiveData = MutableLiveData<HttpState<Any?>>()

    val updateNodeRecordLiveData = MutableLiveData<HttpState<Any?>>()

    val userRankLiveData = MutableLiveData<HttpState<HtmlUserRankDto>>()

    val updatePrizeLiveData = MutableLiveData<HttpState<Any?>>()

    /**
     * 获取答题记录
     */
    fun getH5Record() {
        HttpApp.api.getH5Record(activitesId, "activity")
            .compose(HttpTransformer(getRecordLiveData))
            .subscribe()
            .add(mDisposable)
    }

    /**
     * 获取答题All记录
     */
    fun getH5AllRecord() {
        HttpApp.api.getH5AllRecord(activitesId, "activity")
            .compose(HttpTransformer(getRecordAllLiveData))
            .subscribe()
            .add(mDisposable)
    }

    /**
     * 保存整体答题记录
     */
    fun postH5Record(dto: HtmlRecordDto) {
        // This overwrites type and clears idx on the caller's own object, so the caller still sees
        // these changes after the call returns.
        dto.type = "activity"
        dto.idx = null

        HttpApp.api.postH5Record(dto)
            .compose(HttpTransformer(postRecordLiveData))
            .subscribe()
            .add(mDisposable)
    }

    /**
     * 保存分段答题记录
     */
    fun nodeH5Record(dto: HtmlNodeRecordDto) {
        dto.type = "activity"
        // The activity id is sent as fromId here, but as id in the two update DTOs below.
        dto.fromId = activitesId

        HttpApp.api.nodeH5Record(dto)
            .compose(HttpTransformer(nodeRecordLiveData))
            .subscribe()
            .add(mDisposable)
    }

    /**
     * 更新分段答题记录
     */
    fun updateNodeH5Record(indexId: String) {
        // The DTO is built and sent inside apply, so this refers to the new DTO and not to the
        // view model.
        HtmlUpdateNodeRecordDto().apply {
            this.currentNode = indexId
            this.type = "activity"
            this.id = activitesId

            HttpApp.api.updateNodeH5Record(this)
                .compose(HttpTransformer(updateNodeRecordLiveData))
                .subscribe()
                .add(mDisposable)
        }
    }

    /**
     * 获取答题排行榜
     */
    fun getH5UserRank(){
        HttpApp.api.getH5UserRank(activitesId, "activity")
            .compose(HttpTransformer(userRankLiveData))
            .subscribe()
            .add(mDisposable)
    }

    /**
     * Stores the given prize string against this activity and publishes the result on
     * updatePrizeLiveData.
     */
    fun updatePrizeH5Record(prize: String) {
        HtmlUpdatePrizeDto().apply {
            this.prize = prize
            this.type = "activity"
            this.id = activitesId

            HttpApp.api.updatePrizeH5Record(this)
                .compose(HttpTransformer(updatePrizeLiveData))
                .subscribe()
                .add(mDisposable)
        }
    }
}
