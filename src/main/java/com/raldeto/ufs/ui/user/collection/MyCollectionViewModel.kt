/*
 * Holds the collection screen's per-category search text, its current tab and type, and one
 * LiveData per category list. Each list method requests one page from HttpApp.api with that
 * category's search text. It pipes the result through HttpTransformer into the category's LiveData
 * as HttpState values and registers the subscription in mDisposable. Search text is read when the
 * request is built, so it must be set before the call.
 */
package com.raldeto.ufs.ui.user.collection

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BasePagingDto
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.community.activities.ActivitiesDto
import com.raldeto.ufs.ui.community.casecenter.CaseDto
import com.raldeto.ufs.ui.community.formula.FormulaDto
import com.raldeto.ufs.ui.community.questionanswer.QuestionAnswerDto
import com.raldeto.ufs.ui.course.CourseDto
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.widget.add

class MyCollectionViewModel : BaseViewModel(){
    var typeEnum = CourseTypeEnum.SENIOR
    /**
     * These five fields are set together by MyCollectionFragment.doSearchData. A new value applies
     * only to requests started afterwards.
     */
    var courseSearchText: String? = null
    var activitiesSearchText: String? = null
    var caseSearchText: String? = null
    var formulaSearchText: String? = null
    var questionAnswerSearchText: String? = null

    /**
     * Index of the selected tab, where 0 is the first; written by MyCollectionFragment's
     * onPageSelected and read by MyCollectionActivity.
     */
    var mCurrentPosition: Int = 0
    /**
     * Replaced in MyCollectionFragment.onCreate with its ARG_PARAM1 argument.
     */
    var mCurrentType: String? = "Collection"

    val mCourseListLiveData = MutableLiveData<HttpState<BasePagingDto<CourseDto>>>()
    /**
     * The page number goes to the API unchanged. The result arrives through mCourseListLiveData,
     * not as a return value.
     */
    fun getCourseList(page: Int) {
        // add(mDisposable) keeps the subscription together with the view model's other
        // subscriptions.
        HttpApp.api.courseList(page, searchText = courseSearchText)
            .compose(HttpTransformer(mCourseListLiveData))
            .subscribe().add(mDisposable)
    }

    val mActivitiesListLiveData = MutableLiveData<HttpState<BasePagingDto<ActivitiesDto>>>()
    fun activitiesList(page: Int) {
        HttpApp.api.activityList(page, searchText = activitiesSearchText)
            .compose(HttpTransformer(mActivitiesListLiveData))
            .subscribe().add(mDisposable)
    }

    val mCaseListLiveData = MutableLiveData<HttpState<BasePagingDto<CaseDto>>>()
    fun caseList(page: Int) {
        HttpApp.api.caseList(page, searchText = caseSearchText)
            .compose(HttpTransformer(mCaseListLiveData))
            .subscribe().add(mDisposable)
    }

    val mFormulaListLiveData = MutableLiveData<HttpState<BasePagingDto<FormulaDto>>>()
    fun formulaList(page: Int) {
        HttpApp.api.formulaList(page, searchText = formulaSearchText)
            .compose(HttpTransformer(mFormulaListLiveData))
            .subscribe().add(mDisposable)
    }

    val mQuestionListLiveData = MutableLiveData<HttpState<BasePagingDto<QuestionAnswerDto>>>()
    fun questionList(page: Int) {
        HttpApp.api.questionAnswerList(
            page,
            searchText = questionAnswerSearchText
        )
            .compose(HttpTransformer(mQuestionListLiveData))
            .subscribe().add(mDisposable)
    }
}
