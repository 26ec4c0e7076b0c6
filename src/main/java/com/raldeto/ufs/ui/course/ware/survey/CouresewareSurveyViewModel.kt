/*
 * Backs a survey courseware screen: it loads the question list into surveyLiveData, counts study
 * time in one-second ticks, saves answer drafts and posts the answers. When isFinish is set, the
 * submitted answers come from the server and processSurveyData turns them into checked options.
 * Otherwise a saved answer record for this ware, user and survey is resumed before any network
 * call is made. startTime, its tick stream and the stored-time read all share mTime under a lock
 * on the view model, and recordAssessment and studyTime read the same counter. Most subscriptions
 * go into mDisposable; the study-time report does not.
 */
package com.raldeto.ufs.ui.course.ware.survey

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.db.DataBaseUtil
import com.raldeto.ufs.db.ExamRecordVo
import com.raldeto.ufs.db.StudyTimeTypeEnum
import com.raldeto.ufs.db.StudyTimeVo
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.ui.course.ware.CoursewareTypeEnum
import com.raldeto.ufs.widget.add
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 调查问卷视图模型
 * @param courseTypeEnum [CourseTypeEnum]当前课程来源
 * @param coursewareTypeEnum [CoursewareTypeEnum]当前课件的类型
 * @param couresId 当前课程Id
 * @param classId 课程开班班级Id
 * @param wareId 当前课件Id
 * @param surveyId 调查问卷Id
 * @param isFinish 是否已完成
 */
class CouresewareSurveyViewModel constructor(
    val courseTypeEnum: CourseTypeEnum,
    val coursewareTypeEnum: CoursewareTypeEnum,
    val couresId: Long,
    private val classId: Long,
    private val wareId: Long,
    val surveyId: Long,
    val isFinish: Boolean
) : BaseViewModel() {

    //调查问卷数据
    val surveyLiveData = MutableLiveData<HttpState<List<SurveyQuestionDto>>>()

    //提交调查问卷数据
    val commitLiveData = MutableLiveData<HttpState<Any>>()

    /**
     * Shared serializer for draft records and for the special-survey answer payload; the draft
     * reads in getSurvey and getSpecialSurvey build their own Gson instead.
     */
    private val gson = Gson()

    //学习计时相关
    private var mTime = 0
    /**
     * Set only by startTime and also added to mDisposable, so the ticking ends along with the
     * other subscriptions.
     */
    private lateinit var mTimeDisposable: Disposable
    /**
     * While false, the filter in startTime drops ticks, so mTime stops growing and no study-time
     * row is written; the interval itself keeps running.
     */
    var isTiming = true

    /**
     * 开始学习计时
     */
    internal fun startTime() {
        // Snapshot of the count before the stored row arrives: 0 on a fresh start, the draft's
        // time on a resume. Example: a draft of 120 s, a stored row of 150 s and three ticks
        // before the read returns give mTime 120, then 123, then 123 + (150 - 120) = 153. A stored
        // row of 100 s adds nothing.
        val draftTime = mTime
        add(
            //先获取本地的数据
            DataBaseUtil.appDatabase.studyTimeDao()
                .get(StudyTimeTypeEnum.SURVEY.type, wareId)
                .subscribeOn(Schedulers.io())
                .subscribe {
                    // This arrives asynchronously, so the one-second ticks may already have
                    // incremented mTime before the stored seconds are added.
                    // A resumed draft's seconds are already part of the stored row.
                    synchronized(this) { mTime += maxOf(it.time - draftTime, 0) }
                },
            mDisposable
        )

        // Flowable.interval emits on RxJava's computation scheduler, so the increment and the DAO
        // insert run there, off the main thread. onBackpressureLatest keeps only the newest tick
        // if the subscriber falls behind. Each insert carries the running total, not a delta.
        mTimeDisposable =
            Flowable.interval(1, TimeUnit.SECONDS).onBackpressureLatest().filter { isTiming }
                .subscribe {
                    synchronized(this) { mTime++ }
                    //每秒保存当前的
                    DataBaseUtil.appDatabase.studyTimeDao()
                        .insert(StudyTimeVo(StudyTimeTypeEnum.SURVEY.type, wareId, mTime))
                }
        add(mTimeDisposable, mDisposable)
    }

    /**
     * 获取调查问卷
     */
    fun getSurvey() {
        // Finished survey: the server returns the questions with the submitted options flagged
        // correct, and processSurveyData turns those flags into checkedSet entries. No timer is
        // started on this path.
        if (isFinish) {
            add(
                HttpApp.api.getSurveyAnswer(surveyId)
                    .compose(HttpTransformer(surveyLiveData))
                    //将答案进行处理
                    .map {
                        // Guarded so that processSurveyData, which dereferences t with !!, only
                        // ever receives success states.
                        if (it.state == HttpStateEnum.SUCCESS) {
                            processSurveyData(it)
                        }
                        it
                    }
                    .subscribe(),
                mDisposable
            )
        } else {
            // The DAO read returns its result directly, so it runs on an IO thread; everything in
            // this block, including postValue, happens off the main thread. When there is no user,
            // the lookup uses user id 0.
            Schedulers.io().scheduleDirect {
                val examRecordVo = DataBaseUtil.appDatabase.examRecordDao()
                    .get(wareId, UserApp.user?.userId ?: 0, surveyId)
                // No saved draft for this ware, user and survey: fresh questions are loaded.
                // Timing starts only once they have arrived successfully, and each question gets
                // an empty checkedSet for the screen to fill.
                if (examRecordVo == null) {
                    add(
                        HttpApp.api.getSurvey(surveyId)
                            .compose(HttpTransformer(surveyLiveData))
                            .map {
                                if (it.state == HttpStateEnum.SUCCESS) {
                                    //开始计时
                                    startTime()
                                    it.t!!.forEach { survey ->
                                        survey.checkedSet = HashSet()
                                    }
                                }
                                it
                            }
                            .subscribe(),
                        mDisposable
                    )
                } else {
                    // Resumes the count from the saved record. startTime then adds only the part of
                    // any stored study-time row beyond this value when its read completes.
                    mTime = examRecordVo.time
                    //答题记录存在
                    val list = Gson().fromJson<List<SurveyQuestionDto>>(
                        examRecordVo.examJson,
                        (object : TypeToken<List<SurveyQuestionDto>>() {}).type
                    )
                    // postValue rather than setValue, because this runs on the IO thread. The
                    // checkedSets come back from JSON exactly as recordAssessment saved them.
                    surveyLiveData.postValue(HttpState.SUCCESS(list))
                    //开始计时
                    startTime()
                }

            }

        }
    }

    /**
     * 获取专业调查问卷
     */
    fun getSpecialSurvey() {
        // Finished special survey: same answer marking as getSurvey, but the reply is grouped and
        // is flattened first.
        if (isFinish) {
            add(
                HttpApp.api.getSpecialSurveyAnswer(couresId)
                    .map {
                        if (HttpCodeEnum.isSuccess(it.errorCode)) {
                            // Flattens the grouped reply: each group adds a header item whose
                            // quesObj type is "title", followed by its questions. Example: groups
                            // of 3 and 2 questions give 1 + 3 + 1 + 2 = 7 items. On failure an
                            // empty list is passed on with the same code and message, so
                            // HttpTransformer still sees the error.
                            val list = arrayListOf<SurveyQuestionDto>()
                            it.data.forEach { quesInfo ->
                                //添加title作为分页
                                list.add(
                                    SurveyQuestionDto(
                                        quesObj = SurveyQuestionTitleDto(
                                            "title",
                                            content = quesInfo.title
                                        )
                                    )
                                )
                                list.addAll(quesInfo.questionVOList)
                            }
                            BaseResult<List<SurveyQuestionDto>>(
                                errorCode = it.errorCode,
                                errorMsg = it.errorMsg,
                                data = list
                            )
                        } else {
                            BaseResult<List<SurveyQuestionDto>>(
                                errorCode = it.errorCode,
                                errorMsg = it.errorMsg,
                                data = arrayListOf()
                            )
                        }
                    }
                    .compose(HttpTransformer(surveyLiveData))
                    //将答案进行处理
                    .map {
                        if (it.state == HttpStateEnum.SUCCESS) {
                            processSurveyData(it)
                        }
                        it
                    }
                    .subscribe(),
                mDisposable
            )
        } else {
            // Same draft lookup as in getSurvey, keyed by wareId and surveyId even though the
            // questions are requested by couresId and classId.
            Schedulers.io().scheduleDirect {
                val examRecordVo = DataBaseUtil.appDatabase.examRecordDao()
                    .get(wareId, UserApp.user?.userId ?: 0, surveyId)
                if (examRecordVo == null) {
                    add(
                        HttpApp.api.getSpecialSurvey(couresId, classId)
                            .map {
                                if (HttpCodeEnum.isSuccess(it.errorCode)) {
                                    val list = arrayListOf<SurveyQuestionDto>()
                                    it.data.forEach { quesInfo ->
                                        //添加title作为分页
                                        list.add(
                                            SurveyQuestionDto(
                                                quesObj = SurveyQuestionTitleDto(
                                                    "title",
                                                    content = quesInfo.title
                                                )
                                            )
                                        )
                                        // Unlike the finished path, each question is tagged in
                                        // place with its group's facultyId, or with null when the
                                        // group has no facultyClass.
                                        list.addAll(quesInfo.questionVOList.map {
                                            it.apply {
                                                this.facultyId = quesInfo.facultyClass?.facultyId
                                            }
                                        })
                                    }
                                    BaseResult<List<SurveyQuestionDto>>(
                                        errorCode = it.errorCode,
                                        errorMsg = it.errorMsg,
                                        data = list
                                    )
                                } else {
                                    BaseResult<List<SurveyQuestionDto>>(
                                        errorCode = it.errorCode,
                                        errorMsg = it.errorMsg,
                                        data = arrayListOf()
                                    )
                                }
                            }
                            .compose(HttpTransformer(surveyLiveData))
                            .map {
                                // Fresh questions get empty answer sets; this path does not call
                                // startTime.
                                if (it.state == HttpStateEnum.SUCCESS) {
                                    it.t!!.forEach { survey ->
                                        survey.checkedSet = HashSet()
                                    }
                                }
                                it
                            }
                            .subscribe(),
                        mDisposable
                    )
                } else {
                    // Resumes the count from the saved record. startTime then adds only the part of
                    // any stored study-time row beyond this value when its read completes.
                    mTime = examRecordVo.time
                    //答题记录存在
                    val list = Gson().fromJson<List<SurveyQuestionDto>>(
                        examRecordVo.examJson,
                        (object : TypeToken<List<SurveyQuestionDto>>() {}).type
                    )
                    surveyLiveData.postValue(HttpState.SUCCESS(list))
                    //开始计时
                    startTime()
                }

            }

        }
    }

    /**
     * 处理问卷数据
     * @param httpState 获取到的数据
     */
    private fun processSurveyData(httpState: HttpState<List<SurveyQuestionDto>>) {
        // Rebuilds every question's checkedSet from the server's flags. Single-choice and rating
        // questions keep the first option flagged correct, and multiple-choice questions keep all
        // flagged options; in each case the answerId is stored as a string. Subjective questions
        // with questionType 0 or 1 store the first option's content text instead. Questions with
        // null options or any other type, such as the "title" headers, end with an empty set.
        // Example: a multiple-choice question with options 11 and 13 flagged gives {"11", "13"}.
        httpState.t!!.forEach { survey ->
            survey.checkedSet = HashSet()
            val sqte = SurveyQuestionTypeEnum.check(survey.quesObj.type)
            if (sqte == SurveyQuestionTypeEnum.SINGLE && survey.options != null) {
                //单选题
                for (option in survey.options!!) {
                    if (option.correct) {
                        //正确
                        survey.checkedSet?.add(option.answerObj.answerId.toString())
                        // Stops at the first flagged option, so a single-choice question never
                        // holds more than one id.
                        break
                    }
                }
            } else if (sqte == SurveyQuestionTypeEnum.MULTIPLE && survey.options != null) {
                //多选题
                for (option in survey.options!!) {
                    if (option.correct) {
                        survey.checkedSet?.add(option.answerObj.answerId.toString())
                    }
                }
            } else if (sqte == SurveyQuestionTypeEnum.MARK && survey.options != null) {
                //评分题
                for (option in survey.options!!) {
                    if (option.correct) {
                        survey.checkedSet?.add(option.answerObj.answerId.toString())
                        break
                    }
                }
            } else if (sqte == SurveyQuestionTypeEnum.SUBJECTIVE && survey.quesObj.questionType == 0 && survey.options != null) {
                //主观题
                if (survey.options!!.isNotEmpty()) {
                    val option = survey.options!!.first()
                    // For these questions the set holds free text rather than an id; an empty
                    // options list leaves the set empty.
                    survey.checkedSet?.add(option.content)
                }

            } else if (sqte == SurveyQuestionTypeEnum.SUBJECTIVE && survey.quesObj.questionType == 1 && survey.options != null) {
                //数值题
                if (survey.options!!.isNotEmpty()) {
                    val option = survey.options!!.first()
                    survey.checkedSet?.add(option.content)
                }
            }
        }
    }


    /**
     * 答题进度记录
     * @param surveyQuestionList 调查问卷题
     */
    fun recordAssessment(surveyQuestionList: List<SurveyQuestionDto>) {
        // The record, its JSON and the mTime snapshot are all built on the calling thread when
        // Flowable.just is evaluated; only the insert moves to IO. The empty error handler
        // swallows insert errors, so a failed save produces no signal.
        add(
            Flowable.just(
                ExamRecordVo(
                    wareId,
                    UserApp.user?.userId ?: 0,
                    surveyId,
                    gson.toJson(surveyQuestionList),
                    0,
                    mTime
                )
            )
                .observeOn(Schedulers.io())
                .subscribe({
                    DataBaseUtil.appDatabase.examRecordDao().insert(it)
                }, {

                }),
            mDisposable
        )
    }

    /**
     * 提交答案
     * @param answerList 调查问卷题答案
     */
    fun commit(answerList: List<SurveyAnswerDto>) {
        // Plain surveys pass the answer list itself. Any other courseware type sends it as a
        // single JSON string under the key studentQuestDetailsObjList.
        val disposable = if (coursewareTypeEnum == CoursewareTypeEnum.SURVEY) {
            HttpApp.api.commitSurveyAnwer(answerList)
        } else {
            HttpApp.api.commitSpecialSurveyAnwer(
                mutableMapOf(
                    Pair("studentQuestDetailsObjList", gson.toJson(answerList))
                )
            )
        }
            .compose(HttpTransformer(commitLiveData))
            .doOnSuccess {
                // After a successful submit the draft is deleted, so the next open without
                // isFinish loads fresh questions instead of resuming. If the submit fails, the
                // draft stays.
                if (it.state == HttpStateEnum.SUCCESS) {
                    //删除记录
                    Schedulers.io().scheduleDirect {
                        DataBaseUtil.appDatabase.examRecordDao()
                            .delete(wareId, UserApp.user?.userId ?: 0, surveyId)
                    }
                }
            }
            .subscribe()
        add(
            disposable,
            mDisposable
        )
    }

    /**
     * 学习时长
     */
    fun studyTime() {
        //满60秒才更新数据
        if (mTime < 60) {
            // Under a minute nothing is sent and the stored row stays, so the next startTime adds
            // its seconds back.
            return
        }

        // Not disposed with the view model: the answer comes after the screen has closed. The
        // local row is deleted only once the server took the report.
        HttpApp.api.studyTime(wareId, mTime)
            .compose(HttpTransformer(null))
            .subscribe { it ->
                if (it.state == HttpStateEnum.SUCCESS) Schedulers.io().scheduleDirect {
                    //删除本地记录
                    DataBaseUtil.appDatabase.studyTimeDao()
                        .delete(StudyTimeTypeEnum.SURVEY.type, wareId)
                }
            }
    }

    /**
     * 完成学习
     */
    fun finishStudy() {
        // HttpTransformer is given no LiveData, so the outcome reaches no observer; the request is
        // disposed with the view model.
        add(
            HttpApp.api.finishStudy(wareId)
                .compose(HttpTransformer(null))
                .subscribe(),
            mDisposable
        )
    }
}
