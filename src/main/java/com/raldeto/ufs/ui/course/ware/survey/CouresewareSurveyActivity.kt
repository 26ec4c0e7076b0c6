/*
 * Shows a survey as a list of questions, collects the user's answers and submits them. The view
 * model is built from the launching Intent's extras, and its course type picks the theme. It then
 * loads either a regular survey or a special survey, and loaded rows go into
 * CoursewareSurveyAdapter, whose answer callback forwards each change to recordAssessment. The
 * title's right-hand text runs checkAndCommit, which turns adapter rows into SurveyAnswerDto
 * objects; a successful commit finishes the activity with RESULT_OK and reports study time.
 * onResume and onPause switch the view model's isTiming flag on and off.
 */
package com.raldeto.ufs.ui.course.ware.survey

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.ui.course.ware.CoursewareTypeEnum
import com.raldeto.ufs.widget.SpaceItemDecoration
import com.raldeto.ufs.widget.toast
import kotlinx.android.synthetic.main.activity_courseware_survey.*

class CouresewareSurveyActivity : BaseActivity() {
    companion object{
        /**
         * Both start methods pass this to startActivityForResult, so callers match it in
         * onActivityResult.
         */
        const val REQUEST_CODE = 13321
        /** 注意！此方法启动页面需要 onActivityResult + REQUEST_CODE接收思密达请使用startActivityForResult */
        fun start(context: Activity, courseTypeEnum: CourseTypeEnum, title:String, wareId:Long, surveyId:Long, isFinish:Boolean = false) {
            val intent = Intent(context, CouresewareSurveyActivity::class.java)
            intent.putExtra("CourseTypeEnum", courseTypeEnum)
            intent.putExtra("Title", title)
            intent.putExtra("WareId", wareId)
            intent.putExtra("SurveyId", surveyId)
            intent.putExtra("IsFinish", isFinish)
            intent.putExtra("CoursewareTypeEnum", CoursewareTypeEnum.SURVEY)
            context.startActivityForResult(intent, REQUEST_CODE)
        }

        /** 注意！此方法启动页面需要 onActivityResult + REQUEST_CODE接收思密达请使用startActivityForResult  */
        fun startFromSpecialSurvey(context: Activity, courseTypeEnum: CourseTypeEnum, title: String, courseId:Long, classId:Long, isFinish: Boolean = false) {
            val intent = Intent(context, CouresewareSurveyActivity::class.java)
            intent.putExtra("CourseTypeEnum", courseTypeEnum)
            intent.putExtra("Title", title)
            intent.putExtra("courseId", courseId)
            intent.putExtra("classId", classId)
            intent.putExtra("IsFinish", isFinish)
            intent.putExtra("CoursewareTypeEnum", CoursewareTypeEnum.SPECIAL_SURVEY)
            context.startActivityForResult(intent, REQUEST_CODE)
        }
    }
    // A custom factory is needed so the view model gets the Intent extras as constructor
    // arguments; ViewModelProviders reuses an existing instance across configuration changes, so
    // the factory runs only when none exists yet.
    private val mViewModel:CouresewareSurveyViewModel by lazy {
        ViewModelProviders.of(this, object :ViewModelProvider.Factory{
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                // Both casts throw if the enum extra is missing, so the activity must be launched
                // through start or startFromSpecialSurvey.
                val courseTypeEnum = intent.getSerializableExtra("CourseTypeEnum") as CourseTypeEnum
                val coursewareTypeEnum = intent.getSerializableExtra("CoursewareTypeEnum") as CoursewareTypeEnum
                val wareId = intent.getLongExtra("WareId", -1L)
                val surveyId = intent.getLongExtra("SurveyId", -1L)
                val courseId = intent.getLongExtra("courseId", -1L)
                val classId = intent.getLongExtra("classId", -1L)
                val isFinish = intent.getBooleanExtra("IsFinish", false)
                @Suppress("UNCHECKED_CAST")
                return CouresewareSurveyViewModel(courseTypeEnum, coursewareTypeEnum, courseId, classId, wareId, surveyId, isFinish) as T
            }
        }).get(CouresewareSurveyViewModel::class.java)
    }

    private val mAdapter:CoursewareSurveyAdapter by lazy {
        CoursewareSurveyAdapter(mViewModel.courseTypeEnum, {
            mViewModel.recordAssessment(it)
        }, mViewModel.isFinish)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied after super.onCreate but before setContentView so the inflated
        // layout uses it; reading courseTypeEnum here is also what first creates the lazy view
        // model.
        when(mViewModel.courseTypeEnum){
            CourseTypeEnum.MOGUL -> setTheme(R.style.AppTheme_Amber)
            CourseTypeEnum.OFFLINE -> setTheme(R.style.AppTheme_Blue)
            else -> setTheme(R.style.AppTheme_Orange)
        }
        setContentView(R.layout.activity_courseware_survey)
        mViewModel.surveyLiveData.observe(this, Observer { state ->
            checkState(state)
            // Only a successful load replaces the adapter's rows.
            if(state.state == HttpStateEnum.SUCCESS){
                mAdapter.setNewData(state.t)
            }
        })
        mViewModel.commitLiveData.observe(this, Observer { state ->
            checkState(state)
            // A successful commit closes the screen through the overridden finish below.
            if(state.state == HttpStateEnum.SUCCESS){
                finish()
            }
        })
        title_view.setTitleText(intent.getStringExtra("Title"))
        // When isFinish is true the submit text is hidden, so checkAndCommit cannot be reached
        // from the title.
        if(mViewModel.isFinish){
            title_view.hasRightText(false)
        }else{
            title_view.setRightTextListener(View.OnClickListener { checkAndCommit() })
            title_view.hasRightText(true)
        }
        recycler_view.adapter = mAdapter
        recycler_view.addItemDecoration(SpaceItemDecoration(this@CouresewareSurveyActivity, 8f, includeEdge = true))
        if(mViewModel.coursewareTypeEnum == CoursewareTypeEnum.SURVEY){
            mViewModel.getSurvey()
        }else{
            mViewModel.getSpecialSurvey()
        }
        // An already finished survey also requests finishStudy, in addition to loading the
        // questions.
        if(mViewModel.isFinish){
            mViewModel.finishStudy()
        }
    }
    // Submits only when every non-title row has an answer; otherwise it shows a toast and sends
    // nothing. For example, a MULTIPLE row with checked set {"3","7"} gets answerIds "3,7", in the
    // set's iteration order.
    private fun checkAndCommit(){
        // first non-title question whose answer set is missing or empty
        val raw = mAdapter.data.firstOrNull {
            it.quesObj.type != SurveyQuestionTypeEnum.TITLE.desc && it.checkedSet.isNullOrEmpty()
        }
        if(raw == null){
            val list = arrayListOf<SurveyAnswerDto>()
            val sets = hashSetOf<String>()
            mAdapter.data.forEach {
                val typeEnum = SurveyQuestionTypeEnum.check(it.quesObj.type)
                // Title rows are headings and produce no answer object.
                if(typeEnum == SurveyQuestionTypeEnum.TITLE) return@forEach
                sets.clear()
                val checkedSet = it.checkedSet
                // For a regular survey the first field is the screen-wide surveyId; for a special
                // survey each question supplies its own assId.
                val answerDto = SurveyAnswerDto(
                    if(mViewModel.coursewareTypeEnum == CoursewareTypeEnum.SURVEY)mViewModel.surveyId else it.quesObj.assId,
                    it.quesObj.questId,it.quesObj.type,
                    mViewModel.couresId,
                    it.facultyId)
                if(typeEnum == SurveyQuestionTypeEnum.SINGLE){
                    val s = checkedSet?.firstOrNull()?:""
                    answerDto.answerId = s
                }else if(typeEnum == SurveyQuestionTypeEnum.MULTIPLE){
                    val s = checkedSet?.joinToString(",")?:""
                    answerDto.answerIds = s
                }else if(typeEnum == SurveyQuestionTypeEnum.MARK){
                    val s = checkedSet?.firstOrNull()?:""
                    answerDto.answerId = s
                    // The score comes from the option whose answerId equals the chosen
                    // answerId. If no option matches, answerScore is an empty string.
                    val dto = it.options?.firstOrNull { o -> answerDto.answerId == "${o.answerObj.answerId}" }
                    val integer = dto?.answerObj?.score
                    answerDto.answerScore = integer?.toString() ?: ""
                }else if(typeEnum == SurveyQuestionTypeEnum.SUBJECTIVE && it.quesObj.questionType == 0){
                    val s = checkedSet?.firstOrNull()?:""
                    answerDto.answerText = s
                }else if(typeEnum == SurveyQuestionTypeEnum.SUBJECTIVE && it.quesObj.questionType == 1){
                    val s = checkedSet?.firstOrNull()?:""
                    answerDto.answerDate = s
                }
                list.add(answerDto)
            }
            mViewModel.commit(list)
        }else{
            toast(this@CouresewareSurveyActivity, "还有题目没有做完")
        }
    }
    override fun onResume() {
        super.onResume()
        // isTiming is true only between onResume and onPause.
        mViewModel.isTiming = true
    }

    override fun onPause() {
        super.onPause()
        mViewModel.isTiming = false
    }

    // Every call to finish, including the one after a successful commit, sets RESULT_OK and calls
    // studyTime before the activity closes.
    override fun finish() {
        setResult(Activity.RESULT_OK)
        mViewModel.studyTime()
        super.finish()
    }
}
