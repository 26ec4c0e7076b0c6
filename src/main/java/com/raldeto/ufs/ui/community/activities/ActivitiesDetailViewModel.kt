/*
 * Holds the state and network calls for one activity's detail screen. On creation it adds the
 * study seconds already stored for this activity and starts a one-second ticker. While isTiming is
 * true, each tick increments mTime and stores the running total. studyTime later reports the
 * accumulated time and deletes the stored record on success. Each of the like, collect, sign-up,
 * detail and H5-record calls pushes its result through HttpTransformer into its own LiveData, and
 * getDetail also caches the DTO that getIntroduce reads.
 */
package com.raldeto.ufs.ui.community.activities

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.db.DataBaseUtil
import com.raldeto.ufs.db.StudyTimeTypeEnum
import com.raldeto.ufs.db.StudyTimeVo
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.H5.HtmlRecordDto
import com.raldeto.ufs.ui.KeyValueDto
import com.raldeto.ufs.ui.community.CommunityTypeEnum
import com.raldeto.ufs.widget.add
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 活动详情viewModel
 */
class ActivitiesDetailViewModel(private val activitiesId: Long, var activitiesDto: ActivitiesDto? = null) :
    BaseViewModel() {
    /**
     * Seconds counted for this activity. The database load, the ticker and studyTime all change
     * it, so each change is made under synchronized(this).
     */
    private var mTime = 0

    val likeLiveData = MutableLiveData<HttpState<Any>>()
    val collectLiveData = MutableLiveData<HttpState<Any>>()
    val detailLiveData = MutableLiveData<HttpState<ActivitiesDto>>()
    val signedLiveData = MutableLiveData<HttpState<Any>>()
    val getRecordLiveData = MutableLiveData<HttpState<HtmlRecordDto>>()

    private val mTimeDisposable: Disposable

    /**
     * Setting this to false pauses counting. Ticks still arrive but are filtered out, so nothing
     * is added or stored.
     */
    var isTiming = true

    init {
        DataBaseUtil.appDatabase
            .studyTimeDao().get(StudyTimeTypeEnum.ACTIVITIES.type, activitiesId)
            .subscribeOn(Schedulers.io())
            .subscribe {
                // The stored time is added rather than assigned, because the ticker may already
                // have counted some seconds before the query returns.
                synchronized(this) { mTime += it.time }
            }.add(mDisposable)

        mTimeDisposable = Flowable.interval(1, TimeUnit.SECONDS)
            .onBackpressureLatest()
            .filter { isTiming }
            .subscribe {
                // Incremented under the lock, and the new total is stored with each tick. For
                // example, 120 stored seconds plus 3 ticks gives 123.
                val total = synchronized(this) { ++mTime }
                DataBaseUtil.appDatabase.studyTimeDao().insert(StudyTimeVo(StudyTimeTypeEnum.ACTIVITIES.type, activitiesId, total))
            }
        // Kept in mDisposable so the ticker ends together with the other subscriptions.
        mTimeDisposable.add(mDisposable)
    }

    /**
     * 点赞
     */
    fun likeActivities() {
        HttpApp.api
            .activitiesLike(activitiesId)
            .compose(HttpTransformer(likeLiveData))
            .subscribe()
            .add(mDisposable)
    }

    /**
     * 收藏
     */
    fun collectActivities() {
        HttpApp.api
            .activitiesCollect(activitiesId)
            .compose(HttpTransformer(collectLiveData))
            .subscribe()
            .add(mDisposable)
    }

    /**
     * 报名
     */
    fun signedActivities() {
        HttpApp.api
            .activitiesSigned(activitiesId)
            .compose(HttpTransformer(signedLiveData))
            .subscribe()
            .add(mDisposable)
    }

    /**
     * 获取活动详情
     */
    fun getDetail() {
        HttpApp.api
            .getActivitiesDetail(activitiesId)
            .compose(HttpTransformer(detailLiveData))
            .doOnSuccess {
                // Only a successful result replaces the cached DTO. A failure leaves the previous
                // one for getIntroduce.
                if (it.state == HttpStateEnum.SUCCESS) activitiesDto = it.t
            }
            .subscribe().add(mDisposable)
    }

    /**
     * Builds the four label/value rows of the intro section from the cached DTO. Before getDetail
     * succeeds, every value is empty except the target user, which falls back to the open-to-all
     * label.
     */
    fun getIntroduce(): ArrayList<KeyValueDto> {
        val list = ArrayList<KeyValueDto>()
        val name = activitiesDto?.divisionNames ?: ""
        list.add(KeyValueDto("业务单元", name))
        val name1 = activitiesDto?.channelNames ?: ""
        list.add(KeyValueDto("渠道", name1))
        val name2 = activitiesDto?.tagName ?: ""
        list.add(KeyValueDto("活动性相关", name2))
        val name3 = activitiesDto?.targetUser ?: "全员开放"
        list.add(KeyValueDto("目标用户", name3))
        return list
    }

    fun studyTime() {
        // Totals under 60 seconds are not sent and stay in mTime. For example, 45 seconds carries
        // over and is reported once more time is added.
        if (mTime < 60) return
        // Reads and resets in one locked step, so no tick is lost between the two. For example, 75
        // seconds is sent and counting restarts from 0.
        val time = synchronized(this) { mTime.also { mTime = 0 } }
        HttpApp.api
            .communityStudy(CommunityTypeEnum.ACTIVITIES.type, this.activitiesId, time)
            .compose(HttpTransformer(null))
            // Not disposed with the view model: the answer comes after the screen has closed. The
            // stored record is cleared once the server took the report.
            .subscribe { it ->
                if (it.state == HttpStateEnum.SUCCESS) Schedulers.io().scheduleDirect {
                    DataBaseUtil.appDatabase.studyTimeDao().delete(StudyTimeTypeEnum.ACTIVITIES.type, activitiesId)
                }
            }
    }

    /**
     * Loads the saved H5 record for this activity, using the "activity" type, into
     * getRecordLiveData.
     */
    fun getH5Record() {
        HttpApp.api
            .getH5Record(activitiesId, "activity")
            .compose(HttpTransformer(getRecordLiveData))
            .subscribe()
            .add(mDisposable)
    }
}
