package com.raldeto.ufs.ui.course.ware.html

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
import com.raldeto.ufs.widget.add
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class CouresewareHtmlViewModel(val wareId: Long) :BaseViewModel(){

    val getRecordLiveData = MutableLiveData<HttpState<HtmlRecordDto>>()
    val postRecordLiveData = MutableLiveData<HttpState<Any>>()
    val finishStudyLiveData = MutableLiveData<HttpState<Any>>()
    private val studyTimeLiveData = MutableLiveData<HttpState<Any>>()
    var isTiming = true

    private var timeDisposable: Disposable? = null

    //已学习的总时间
    private var mTime: Int = 0

    private var studyTimeVo : StudyTimeVo? = null

    init {
        val disposable =  DataBaseUtil.appDatabase.studyTimeDao().get(StudyTimeTypeEnum.PDF.type, wareId)
            .subscribeOn(Schedulers.single()).subscribe(  Consumer {
            studyTimeVo = it
            // Adds rather than assigns, keeping any seconds already counted; ticks run on the same
            // single thread and are queued after this load.
            mTime += (studyTimeVo?.time?:0)
         })
        // Each second while isTiming, the saved total is overwritten with the running sum, e.g. a
        // stored 90 plus 5 ticks saves 95.
        timeDisposable = Flowable.interval(1, TimeUnit.SECONDS)
            .onBackpressureLatest()
            .observeOn(Schedulers.single())
            .filter {isTiming}
            .subscribe {
                mTime++
                DataBaseUtil.appDatabase.studyTimeDao().insert(StudyTimeVo(StudyTimeTypeEnum.PDF.type, wareId, mTime))
            }

        disposable.add(mDisposable)
        timeDisposable?.let { mDisposable.add(it) }

    }

    fun finishStudy(){
        val disposable = HttpApp.api.finishStudy(wareId).compose(HttpTransformer(finishStudyLiveData)).subscribe()
        disposable.add(mDisposable)
    }


    fun studyTime(){
        // Under 60 seconds nothing is reported and timing keeps running, so short sessions
        // accumulate across visits.
        if (mTime < 60) return
        // Not disposed with the view model: the answer comes after the screen has closed. The
        // stored time is cleared once the server took it, so reported seconds are not sent again.
        HttpApp.api.studyTime(wareId, mTime).compose(HttpTransformer(studyTimeLiveData)).subscribe { it ->
            if (it.state == HttpStateEnum.SUCCESS) Schedulers.io().scheduleDirect {
                DataBaseUtil.appDatabase.studyTimeDao().delete(StudyTimeTypeEnum.PDF.type, wareId)
            }
        }
        // Stops the ticker after reporting, so reported seconds are not saved again.
        timeDisposable?.dispose()
    }

    fun getH5Record(id: Long){
        val disposable = HttpApp.api.getH5Record(id,"ware")
            .compose(HttpTransformer(getRecordLiveData)).subscribe()
        disposable.add(mDisposable)
    }

    fun postH5Record(dto:HtmlRecordDto){
        // A finished record also triggers the separate finish request before the record is posted.
        if (dto.isFinished == 1) finishStudy()
        dto.type = "ware"
        dto.idx = null
        val disposable = HttpApp.api.postH5Record(dto).compose(HttpTransformer(postRecordLiveData)).subscribe()
        disposable.add(mDisposable)
    }
}
