/*
 * Backs a question-answer detail screen: the like, collect, detail and delete requests each report
 * through their own LiveData. The view model also counts the seconds spent viewing. The counter
 * mTime starts from the locally stored time and grows once a second while isTiming is true, and
 * each new total is written back to the database. studyTime sends the total to the server once it
 * reaches 60 seconds and then zeroes it. The load, the ticker and studyTime all change mTime under
 * the view model's lock.
 */
package com.raldeto.ufs.ui.community.questionanswer

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.db.DataBaseUtil
import com.raldeto.ufs.db.StudyTimeTypeEnum
import com.raldeto.ufs.db.StudyTimeVo
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.community.CommunityTypeEnum
import com.raldeto.ufs.widget.add
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class QuestionAnswerDetailViewModel(private val questionAnswerId: Long, var questionAnswerDto: QuestionAnswerDto? = null) :
    BaseViewModel() {
    //点赞
    val likeLiveData: MutableLiveData<HttpState<Any>> = MutableLiveData()

    //收藏
    val collectLiveData: MutableLiveData<HttpState<Any>> = MutableLiveData()

    //详情
    val detailLiveData: MutableLiveData<HttpState<QuestionAnswerDto>> = MutableLiveData()

    //删除
    val mRemoveLiveData = MutableLiveData<HttpState<Long>>()

    //点赞功能
    fun likeFormula() {
        HttpApp.api.questionLike(questionAnswerId).compose(HttpTransformer(likeLiveData)).subscribe().add(mDisposable)
    }


    //收藏
    fun collectFormula() {
        HttpApp.api.questionCollect(questionAnswerId)
            .compose(HttpTransformer(collectLiveData))
            .subscribe()
            .add(mDisposable)
    }

    //详情
    fun getDetail() {
        // The view count is raised first; flatMap runs the detail request only when that call
        // emits, and the detail states go to detailLiveData.
        HttpApp.api.questionAnswerAddView(questionAnswerId)
            .compose(HttpTransformer(null))
            .flatMap {
                HttpApp.api.questionDetail(questionAnswerId)
                    .compose(HttpTransformer(detailLiveData))
                    .doOnSuccess {
                        if (it.state == HttpStateEnum.SUCCESS) {
                            // Keeps the last successful detail for later use.
                            questionAnswerDto = it.t
                        }
                    }
            }.subscribe()
            .add(mDisposable)
    }

    private var mTime = 0
    private val mTimeDisposable: Disposable

    init {
        // Each stored value for this question is added to the counter, so time from earlier visits
        // carries on.
        DataBaseUtil.appDatabase.studyTimeDao()
            .get(StudyTimeTypeEnum.QA.type, questionAnswerId)
            .subscribeOn(Schedulers.io())
            .subscribe { vo ->
                synchronized(this) { mTime += vo.time }
            }
            .add(mDisposable)
        // isTiming is declared below init, but it is only read inside the lambda at tick time,
        // after construction. onBackpressureLatest drops ticks the subscriber cannot keep up with.
        mTimeDisposable = Flowable.interval(1, TimeUnit.SECONDS)
            .onBackpressureLatest()
            .filter { isTiming }
            .subscribe {
                // For example, 50 stored seconds plus 10 ticks gives 60, which is saved as the
                // record's time.
                val total = synchronized(this) { ++mTime }
                DataBaseUtil.appDatabase.studyTimeDao().insert(
                    StudyTimeVo(
                        StudyTimeTypeEnum.QA.type,
                        questionAnswerId,
                        total
                    )
                )
            }
        mTimeDisposable.add(mDisposable)
    }

    /**
     * Setting this false pauses counting without stopping the ticker.
     */
    var isTiming: Boolean = true

    /**
     * 学习时长
     */
    fun studyTime() {
        // At 45 seconds nothing is sent and the count stays; at 75, all 75 are sent and mTime
        // becomes 0.
        if (mTime < 60) {
            return
        }
        // Reading and resetting in one lock means a tick that lands in between is neither lost nor
        // counted twice.
        val time = synchronized(this) { mTime.also { mTime = 0 } }
        HttpApp.api
            .communityStudy(CommunityTypeEnum.QUESTION_ANSWER.type, questionAnswerId, time)
            .compose(HttpTransformer(null))
            // Not disposed with the view model: the answer comes after the screen has closed.
            .subscribe { it ->
                //删除时长数据
                if (it.state == HttpStateEnum.SUCCESS) Schedulers.io().scheduleDirect {
                    // The local record is deleted once the server took the report.
                    DataBaseUtil.appDatabase.studyTimeDao().delete(StudyTimeTypeEnum.QA.type, questionAnswerId)
                }
            }
    }


    /**
     * 删除问答
     */
    fun questionDelete() {
        // The result is rewrapped so that a success carries questionAnswerId and anything else
        // carries -1, giving mRemoveLiveData observers the deleted id.
        HttpApp.api.questionRemove(questionAnswerId)
            .map { result: BaseResult<Any> ->
                return@map BaseResult(
                    result.errorCode,
                    result.errorMsg,
                    if (HttpCodeEnum.isSuccess(result.errorCode)) questionAnswerId else -1L
                )
            }
            .compose(HttpTransformer(mRemoveLiveData)).subscribe()
            .add(mDisposable)
    }
}
