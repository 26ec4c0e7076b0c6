/*
 * Runs one courseware exam: it loads the assessment from a saved local record or from the server,
 * counts elapsed seconds, saves progress and submits answers. getAssessment or checkAssessment
 * fills assDto, which recordAssessment needs and commitAnswer checks before it sends anything.
 * mTime is raised by the timer started in startTime. The same mTime is written into saved records
 * and sent with submitted answers. Results reach the UI through the LiveData fields, and every
 * subscription is passed to add with mDisposable.
 */
package com.raldeto.ufs.ui.course.ware.exam

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.db.DataBaseUtil
import com.raldeto.ufs.db.ExamRecordVo
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.widget.add

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class CouresewareExamViewModel(
    val courseTypeEnum: CourseTypeEnum,
    private val wareId: Long,
    private val assId: Long,
    private var totalTime: Int
) :
    BaseViewModel() {

    /**
     * Must be set by a successful load before recordAssessment runs, because that method reads it
     * without any check.
     */
    private lateinit var assDto: AssDto

    //已用时间（秒）
    private var mTime = 0
    var assLiveData = MutableLiveData<HttpState<AssDto>>()
    var commitLiveData = MutableLiveData<HttpState<AssInfoDto>>()
    var checkAssLiveData = MutableLiveData<HttpState<AssDto?>>()
    /**
     * Receives totalTime minus mTime once per tick; with totalTime 600, after 5 ticks it posts
     * 595.
     */
    var residueTimeLiveData = MutableLiveData<Int>()

    private var gson = Gson()

    private lateinit var mTimeDisposable: Disposable

    /**
     * 开始计时
     */
    fun startTime() {
        // The interval ticks off the main thread, so values are posted with postValue rather than
        // set directly.
        mTimeDisposable =
            Flowable.interval(1, TimeUnit.SECONDS).onBackpressureLatest().subscribe {
                ++mTime//计时器
                val timeDimes = totalTime - mTime

                residueTimeLiveData.postValue(timeDimes)

                // The timer only stops once the remaining time falls below zero, so with totalTime
                // 3 it posts 2, 1, 0 and -1 before disposing.
                if (timeDimes < 0) {
                    if (!mTimeDisposable.isDisposed) {
                        mTimeDisposable.dispose()
                    }
                }
            }

        mTimeDisposable.add(mDisposable)
    }

    fun getAssessment() {
        // The record lookup and the restore both run on the IO scheduler, which is why assLiveData
        // is updated with postValue here.
        Schedulers.io().scheduleDirect {
            val examRecord =
                DataBaseUtil.appDatabase.examRecordDao()
                    .get(wareId, UserApp.user?.userId ?: 0, assId)
            if (examRecord == null) {
                // With no saved record the assessment comes from the server; on success each
                // question gets a fresh empty checkedSet and the result is stored in assDto.
                val disposable = HttpApp.api.getAssessment(assId)
                    .compose(HttpTransformer(assLiveData))
                    .map {
                        if (it.state == HttpStateEnum.SUCCESS) {
                            it.t!!.stuAssJson.questionVOList.forEach {
                                it.checkedSet = hashSetOf()
                            }
                        }
                        it
                    }
                    .doOnSuccess {
                        if (it.state == HttpStateEnum.SUCCESS) {
                            it.t?.let { assDto = it }
                        }
                    }
                    .subscribe()

                disposable.add(mDisposable)
            } else {
                // Resuming restores the saved limit and the elapsed time, so with totalTime 600
                // and time 120 the next tick posts 479.
                totalTime = examRecord.totalTime
                mTime = examRecord.time
                val fromJson = Gson().fromJson(examRecord.examJson, AssDto::class.java)
                assDto = fromJson
                assLiveData.postValue(HttpState.SUCCESS(assDto))
            }
        }
    }


    /**
     * Stores a copy of assDto whose question list is replaced by assQuestionList, together with
     * the current totalTime and mTime. The record is keyed by wareId, the user id (0 when there is
     * no user) and assId.
     */
    fun recordAssessment(assQuestionList: List<AssQuestionDto>) {

        Schedulers.io().scheduleDirect {
            val copy = assDto.copy(stuAssJson = AssQuestionListDto(assQuestionList))

            DataBaseUtil.appDatabase.examRecordDao()
                .insert(
                    ExamRecordVo(
                        wareId,
                        UserApp.user?.userId ?: 0,
                        assId,
                        gson.toJson(copy),
                        totalTime,
                        mTime
                    )
                )
        }
    }

    fun checkAssessment() {
        val disposable = HttpApp.api.checkAssessment(assId)
            .map {
                if (HttpCodeEnum.isSuccess(it.errorCode)) {
                    // On success only the first element of data is kept; on failure the result
                    // carries null.
                    BaseResult(it.errorCode, it.errorMsg, it.data[0])
                } else {
                    BaseResult(it.errorCode, it.errorMsg, null)
                }
            }
            .compose(HttpTransformer(checkAssLiveData))
            .doOnSuccess {
                if (it.state == HttpStateEnum.SUCCESS) {
                    it.t?.let { assDto = it }

                }
            }
            .subscribe()
        disposable.add(mDisposable)
    }

    /**
     * 提交
     * @param questAnswerVOList List<AssAnswerDto>   问题答案实体
     */
    fun commitAnswer(questAnswerVOList: List<AssAnswerDto>) {

        // Without a loaded assessment there is no sessionId, so nothing is submitted.
        if (this::assDto.isInitialized)
            HttpApp.api.commitAssAnswer(
                Gson().toJson(questAnswerVOList),
                assId,
                assDto.sessionId,
                mTime
            )
                .compose(HttpTransformer(commitLiveData))
                .doOnSuccess {
                    // The saved record is deleted only after a successful submit, so a failed
                    // submit leaves it in place for resuming.
                    if (it.state == HttpStateEnum.SUCCESS) {
                        DataBaseUtil.appDatabase.examRecordDao()
                            .delete(wareId, UserApp.user?.userId ?: 0, assId)
                    }
                }
                .subscribe().add(mDisposable)
    }


    /**
     * 完成学习，提交完成学习接口
     */
    fun finishStudy() {
        val disposable = HttpApp.api.finishStudy(wareId)
            .compose(HttpTransformer(null))
            .subscribe()
        disposable.add(mDisposable)
    }


}
