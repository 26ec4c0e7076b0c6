/*
 * Holds paged list state for five content kinds: courses, activities, cases, formulas and question
 * answers. Each kind has its own LiveData and its own optional search text. Each list method
 * requests one page from HttpApp.api with that kind's search text, passes the result through
 * HttpTransformer into the matching LiveData, and adds the subscription to mDisposable. A search
 * text set before a request applies to that page and to later pages until it is changed.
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

class CollectionSearchViewModel : BaseViewModel() {
    var mCurrentType: String ?= "Collection"
    var mCurrentPosition: Int = 0


    /**
     * Each LiveData receives what HttpTransformer emits, as an HttpState wrapping a paging DTO, so
     * observers must unwrap the state before reading items.
     */
    val mCourseListLiveData = MutableLiveData<HttpState<BasePagingDto<CourseDto>>>()
    val mActivitiesListLiveData = MutableLiveData<HttpState<BasePagingDto<ActivitiesDto>>>()
    val mCaseListLiveData = MutableLiveData<HttpState<BasePagingDto<CaseDto>>>()
    val mFormulaListLiveData = MutableLiveData<HttpState<BasePagingDto<FormulaDto>>>()
    val mQuestionListLiveData = MutableLiveData<HttpState<BasePagingDto<QuestionAnswerDto>>>()

    var typeEnum = CourseTypeEnum.SENIOR
    /**
     * Null is passed straight through as searchText. The fields are independent, so setting one
     * kind's text leaves the other kinds' requests unchanged.
     */
    var courseSearchText: String?=null
    var activitiesSearchText: String?=null
    var caseSearchText: String?=null
    var formulaSearchText: String?=null
    var questionAnswerSearchText: String?=null

    fun getCourseList(page:Int) {
        // subscribe starts the request, and add puts the resulting Disposable into mDisposable so
        // the view model holds every in-flight call.
        HttpApp.api.courseList(page, searchText = courseSearchText)
            .compose(HttpTransformer(mCourseListLiveData))
            .subscribe()
            .add(mDisposable)
    }

    fun activitiesList(page:Int) {
        HttpApp.api.activityList(page, searchText = activitiesSearchText)
            .compose(HttpTransformer(mActivitiesListLiveData))
            .subscribe()
            .add(mDisposable)
    }

    fun caseList(page: Int) {
        HttpApp.api.caseList(page, searchText = caseSearchText)
            .compose(HttpTransformer(mCaseListLiveData))
            .subscribe()
            .add(mDisposable)
    }

    fun formulaList(page:Int) {
        HttpApp.api.formulaList(page, searchText = formulaSearchText)
            .compose(HttpTransformer(mFormulaListLiveData))
            .subscribe()
            .add(mDisposable)
    }

    fun questionList(page:Int) {
        HttpApp.api.questionAnswerList(page, searchText = questionAnswerSearchText)
            .compose(HttpTransformer(mQuestionListLiveData))
            .subscribe()
            .add(mDisposable)
    }
}
