/*
 * Loads, filters, pins and deletes community questions, reporting each result as an HttpState
 * through MutableLiveData fields. questionList reads the mutable tag fields on every call to
 * choose the category and sort ids. The category tree is fetched once, turned into parent tags
 * with child tags, cached, and then re-posted on later calls. Pin, unpin and delete map the reply
 * to the question id.
 */
package com.raldeto.ufs.ui.community.questionanswer

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BasePagingDto
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.SimpleTagDto
import com.raldeto.ufs.widget.add

class QuestionAnswerViewModel : BaseViewModel() {

    val mQuestionListLiveData = MutableLiveData<HttpState<BasePagingDto<QuestionAnswerDto>>>()
    val mQuestionCategoryAllLiveData = MutableLiveData<HttpState<List<SimpleTagDto>>>()
    val mSetTopLiveData = MutableLiveData<HttpState<Long>>()
    val mRemoveLiveData = MutableLiveData<HttpState<Long>>()

    /**
     * questionList reads only entries 0 and 1 of this array, and a tag with id -1 means no
     * category filter.
     */
    var mSelectedTags: Array<SimpleTagDto?>? = null

    /**
     * Defaults to the second getSortList entry, which has id 2, and questionList reads only
     * element 0.
     */
    var selectedSortTags: Array<SimpleTagDto?>? = arrayOf(getSortList()[1])//问题类型  1-精选 2-最新

    var mSearchKey: String? = null


    /**
     * The search text comes from the argument, not from mSearchKey. For example, tags [id 5, id
     * -1] give a null category, tags [id 5, null] give 5, and a null sort array gives sort 2.
     */
    fun questionList(page: Int, searchKey: String? = null) {
        val classifyId: Long? //一级问题品类
        val questionType: Long //问题类型  1-精选 2-最新
        // the first and second selected tags both write the same category id; a later non-null tag wins
        var selectedClassify: Long? = null
        // return@forEach leaves the whole run block, so any index past 1 ends the scan.
        run forEach@{
            mSelectedTags?.forEachIndexed { index, tagDto ->
                when (index) {
                    0 -> tagDto?.let { selectedClassify = if (it.id == -1L) null else it.id }
                    1 -> tagDto?.let { selectedClassify = if (it.id == -1L) null else it.id }
                    else -> return@forEach
                }

            }

        }
        classifyId = selectedClassify
        var sortTags: Long = 2
        run forEach@{
            selectedSortTags?.forEachIndexed { index, tagDto ->
                when (index) {
                    0 -> tagDto?.let { sortTags = if (it.id == -1L) 2L else it.id }
                    else -> return@forEach
                }

            }

        }
        questionType = sortTags

        // The category id is passed as questionType and the sort id as sortType.
        val disposable = HttpApp.api.questionList(page, questionType = classifyId, sortType = questionType, questionContent = searchKey)
                .compose(HttpTransformer(mQuestionListLiveData))
                .subscribe()
        disposable.add(mDisposable)
    }

    /**
     * 问题类型 全部一级子级问题类型
     */
    var questionCategory: List<SimpleTagDto>? = null

    fun questionCategoryAll() {
        // The cache stays null until a response has passed through, so each call made before then
        // starts its own request.
        if (questionCategory == null) {
            val disposable = HttpApp.api.questionCategoryAll()
                    .map { it ->
                        val tags = mutableListOf<SimpleTagDto>()
                        // On an error code the tag list stays empty, but the code and message are
                        // kept for HttpTransformer.
                        if (HttpCodeEnum.isSuccess(it.errorCode)) {
                            processCategory(it, tags)
                        }


                        BaseResult(it.errorCode, it.errorMsg, tags)
                    }
                    .compose(HttpTransformer(mQuestionCategoryAllLiveData))
                    .doOnSuccess { questionCategoryAllDtoBaseResult ->
                        questionCategory = questionCategoryAllDtoBaseResult.t
                    }
                    .subscribe()
            disposable.add(mDisposable)
        } else {
            // Cached tags are re-posted as a success without a network call.
            questionCategory?.let { mQuestionCategoryAllLiveData.postValue(HttpState.SUCCESS(it)) }
        }

    }

    /**
     * Turns each top-level category into a parent tag that holds its second-level categories as
     * child tags.
     */
    private fun processCategory(it: BaseResult<List<QuestionCategoryAllDto>>, tags: MutableList<SimpleTagDto>) {
        it.data.forEach { questionCategoryAllDto ->
            val parent = questionCategoryAllDto.classifyName
            val parentId = questionCategoryAllDto.id

            // A parent missing its id or name gets no tag, so its children are dropped and it is
            // not added.
            val parentTag = if (parent != null && parentId != null) SimpleTagDto(parentId, parent) else null

            questionCategoryAllDto.classifyList?.forEach {
                // A child with a null id or name throws here.
                val child = SimpleTagDto(it.id!!, it.classifyName!!)
                var childTags = parentTag?.childTags
                // childTags is created at the first child, so a parent with no children keeps its
                // initial childTags.
                if (childTags == null && parentTag != null) {
                    parentTag.childTags = mutableListOf()
                    childTags = parentTag.childTags
                }
                childTags?.add(child)
            }
            parentTag?.let { tags.add(it) }
        }
    }

    fun getSortList(): MutableList<SimpleTagDto> {
        return mutableListOf(SimpleTagDto(1, "热度排序"), SimpleTagDto(2, "时间排序"))
    }

    /**
     * Success maps to the question id and failure to -1, so observers of mSetTopLiveData can find
     * the affected item.
     */
    fun questionSetTop(questionId: Long) {
        HttpApp.api.questionStick(questionId)
                .map { BaseResult(it.errorCode, it.errorMsg, if (HttpCodeEnum.isSuccess(it.errorCode)) questionId else -1) }
                .compose(HttpTransformer(mSetTopLiveData))
                .subscribe()
                .add(mDisposable)
    }


    /**
     * Sends the same questionStick request as questionSetTop and reports on the same LiveData.
     */
    fun questionCancelTop(questionId: Long) {
        HttpApp.api.questionStick(questionId)
                .map { BaseResult(it.errorCode, it.errorMsg, if (HttpCodeEnum.isSuccess(it.errorCode)) questionId else -1) }
                .compose(HttpTransformer(mSetTopLiveData))
                .subscribe()
                .add(mDisposable)
    }


    /**
     * Uses the same id-or-minus-one mapping as questionSetTop, reported on mRemoveLiveData.
     */
    fun questionDelete(questionId: Long) {
        HttpApp.api.questionRemove(questionId)
                .map { BaseResult(it.errorCode, it.errorMsg, if (HttpCodeEnum.isSuccess(it.errorCode)) questionId else -1) }
                .compose(HttpTransformer(mRemoveLiveData))
                .subscribe()
                .add(mDisposable)
    }

}
