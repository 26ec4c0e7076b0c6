/*
 * Backs the formula detail screen: like, collect and detail requests publish their HttpState into
 * separate LiveData, and a successful detail is cached in formulaDto. It also counts seconds spent
 * on the formula in mTime and a local study-time row; studyTime reports the total and deletes the
 * row once the server accepts it.
 */
package com.raldeto.ufs.ui.community.formula

import androidx.lifecycle.MutableLiveData

import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.db.DataBaseUtil
import com.raldeto.ufs.db.StudyTimeTypeEnum
import com.raldeto.ufs.db.StudyTimeVo
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.community.CommunityTypeEnum
import com.raldeto.ufs.widget.add

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * 配方详情ViewModel
 */
class FormulaDetailViewModel(
    private val formulaId: Long,
    var formulaDto: FormulaDto? = null
) : BaseViewModel() {

    val likeLiveData = MutableLiveData<HttpState<Any>>()
    val collectLiveData = MutableLiveData<HttpState<Any>>()
    val detailLiveData = MutableLiveData<HttpState<FormulaDto>>()

    /**
     * 记录学习时长
     */
    private var mTime = 0
    private var mTimeDisposable: Disposable

    /**
     * Setting this false pauses counting: ticks keep arriving but the filter drops them.
     */
    var isTiming = true

    /**
     * Stored seconds from earlier visits are added to mTime on an io thread, while the ticker
     * below may already be counting, hence the lock.
     */
    init {
        DataBaseUtil.appDatabase.studyTimeDao().get(StudyTimeTypeEnum.FORMULA.type, formulaId)
            .subscribeOn(Schedulers.io())
            .subscribe { vo ->
                synchronized(this) { mTime += vo.time }
            }
            .add(mDisposable)

        // Each second while isTiming is true, mTime grows by one and the whole running total is
        // written back as the row for this formula, so the stored value tracks mTime.
        mTimeDisposable = Flowable.interval(1, TimeUnit.SECONDS)
            .onBackpressureLatest()
            .filter { isTiming }
            .subscribe {
                synchronized(this) { mTime++ }
                DataBaseUtil.appDatabase.studyTimeDao()
                    .insert(StudyTimeVo(
                        StudyTimeTypeEnum.FORMULA.type,
                        formulaId,
                        mTime
                    ))
            }
        mTimeDisposable.add(mDisposable)
    }

    fun likeFormula() {
        HttpApp.api.formulaLike(formulaId)
            .compose(HttpTransformer(likeLiveData))
            .subscribe()
            .add(mDisposable)
    }

    fun collectFormula() {
        HttpApp.api.formulaCollect(formulaId)
            .compose(HttpTransformer(collectLiveData))
            .subscribe()
            .add(mDisposable)
    }

    fun getDetail() {
        HttpApp.api.getFormulaDetail(formulaId)
            .compose(HttpTransformer(detailLiveData))
            .doOnSuccess {
                if (it.state == HttpStateEnum.SUCCESS) formulaDto = it.t
            }
            .subscribe()
            .add(mDisposable)
    }

    fun studyTime() {
        // Less than a minute is not reported and stays in mTime; at 75 seconds, 75 is sent and
        // mTime restarts at 0, so the next tick stores 1.
        if (mTime < 60) return
        val time = synchronized(this) { mTime.also { mTime = 0 } }
        HttpApp.api
            .communityStudy(CommunityTypeEnum.FORMULA.type, formulaId, time)
            .compose(HttpTransformer(null))
            // Not disposed with the view model: the answer comes after the screen has closed. The
            // local record is deleted on an io worker once the server took the report.
            .subscribe { it ->
                if (it.state == HttpStateEnum.SUCCESS) Schedulers.io().scheduleDirect {
                    DataBaseUtil.appDatabase.studyTimeDao().delete(StudyTimeTypeEnum.FORMULA.type, formulaId)
                }
            }
    }
}
