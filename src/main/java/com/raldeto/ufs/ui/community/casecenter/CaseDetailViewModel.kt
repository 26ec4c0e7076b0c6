/*
 * Holds the state of one case screen. Like, collect and detail requests pass through
 * HttpTransformer into their LiveData, and a successful detail is also kept in caseDto so
 * getIntroduce can build its rows. The object also counts study seconds. On construction it adds
 * the total stored in the database, and a one-second ticker then raises the count while isTiming
 * is true and stores the running total. studyTime sends the count to the server once it reaches 60
 * seconds.
 */
package com.raldeto.ufs.ui.community.casecenter

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.db.DataBaseUtil
import com.raldeto.ufs.db.StudyTimeTypeEnum
import com.raldeto.ufs.db.StudyTimeVo
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.KeyValueDto
import com.raldeto.ufs.ui.community.CommunityTypeEnum
import com.raldeto.ufs.widget.add
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class CaseDetailViewModel(
    private val caseId: Long,
    var caseDto: CaseDto? = null
) : BaseViewModel() {

    val likeLiveData = MutableLiveData<HttpState<Any>>()

    val collectLiveData = MutableLiveData<HttpState<Any>>()

    val detailLiveData = MutableLiveData<HttpState<CaseDto>>()

    fun likeCase() {
        HttpApp.api.caseLike(caseId)
            .compose(HttpTransformer(likeLiveData))
            .subscribe().add(mDisposable)
    }

    fun collectCase() {
        HttpApp.api.caseCollect(caseId)
            .compose(HttpTransformer(collectLiveData))
            .subscribe().add(mDisposable)
    }

    fun getDetail() {
        HttpApp.api.getCaseDetail(caseId)
            .compose(HttpTransformer(detailLiveData))
            .doOnSuccess {
                if (it.state == HttpStateEnum.SUCCESS) {
                    caseDto = it.t
                }
            }
            .subscribe().add(mDisposable)
    }

    fun getIntroduce(): ArrayList<KeyValueDto> {
        // Always returns four rows in fixed order, and a missing field becomes an empty string, so
        // the rows exist even while caseDto is null.
        val items = arrayListOf<KeyValueDto>()
        //案例类型
        var text = ""
        caseDto?.firstCategoryName?.let {
            text += it
        }
        caseDto?.secondCategoryName?.let {
            // Example: first "A", second null, third "C" gives "A | C". If only the second name is
            // set, the text starts with " | ".
            text += " | $it"
        }
        caseDto?.thirdCategoryName?.let {
            text += " | $it"
        }
        items.add(
            KeyValueDto(
                "案例类型",
                text
            )
        )

        items.add(KeyValueDto("活动性相关", caseDto?.tagName ?: ""))

        items.add(KeyValueDto("关键词", caseDto?.keyword ?: ""))

        items.add(KeyValueDto("亮点", caseDto?.highlights ?: ""))

        return items
    }

    /**
     * The ticker reads this each second, so setting it to false pauses counting without stopping
     * the timer.
     */
    var isTiming = true

    /**
     * Touched from the database callback and the interval thread, so every write takes the lock on
     * this.
     */
    private var mTime = 0

    private val mTimeDisposable: Disposable

    init {
        // The stored total is added rather than assigned, so ticks counted before the query
        // returns are kept.
        DataBaseUtil.appDatabase.studyTimeDao()
            .get(type = StudyTimeTypeEnum.CASE.type, studyId = caseId)
            .subscribeOn(Schedulers.io())
            .subscribe { vo ->
                synchronized(this) { mTime += vo.time }
            }.add(mDisposable)

        mTimeDisposable = Flowable.interval(1, TimeUnit.SECONDS)
            .onBackpressureLatest()
            .filter {
                isTiming
            }
            .subscribe {
                // The count is raised and read under one lock, so the row written matches the
                // count at that tick. Each row holds the whole total, not a one-second delta.
                val total = synchronized(this) { ++mTime }
                DataBaseUtil.appDatabase.studyTimeDao()
                    .insert(
                        StudyTimeVo(
                            type = StudyTimeTypeEnum.CASE.type,
                            targetId = caseId,
                            time = total
                        )
                    )
            }.also {
                // Added to mDisposable so the timer is disposed together with the other
                // subscriptions.
                it.add(mDisposable)
            }
    }

    fun studyTime() {
        // Below 60 seconds nothing is sent and counting goes on from the current value.
        if (mTime < 60) {
            return
        }

        // The count is read and zeroed in one locked step, so a tick cannot slip in between and be
        // lost.
        val time = synchronized(this) { mTime.also { mTime = 0 } }
        HttpApp.api.communityStudy(
            moduleType = CommunityTypeEnum.CASE.type,
            moduleId = caseId,
            second = time
        ).compose(HttpTransformer(null))
            // Not disposed with the view model: the answer comes after the screen has closed.
            .subscribe { it ->
                // Once the server took the report, the stored total is cleared so a later visit
                // starts counting from zero in the database.
                if (it.state == HttpStateEnum.SUCCESS) Schedulers.io().scheduleDirect {
                    DataBaseUtil.appDatabase.studyTimeDao().delete(StudyTimeTypeEnum.CASE.type, caseId)
                }
            }
    }
}
