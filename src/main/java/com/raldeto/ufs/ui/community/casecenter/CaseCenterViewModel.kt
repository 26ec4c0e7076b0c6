/*
 * Backs the case center screen. It builds filtered, paged case list requests from the selected
 * category, activity tag and sort arrays, loads the category tree and activity tags once and
 * reuses them, and sends top, cancel-top and removal calls for single cases. Each request is an Rx
 * chain composed with HttpTransformer into one of the LiveData fields, and its disposable is added
 * to mDisposable. getCaseList reads keyword and the selected arrays only when it is called, so the
 * screen must set them first.
 */
package com.raldeto.ufs.ui.community.casecenter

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

class CaseCenterViewModel : BaseViewModel() {

    val caseListLiveData = MutableLiveData<HttpState<BasePagingDto<CaseDto>>>()
    val categoryLiveData = MutableLiveData<HttpState<List<SimpleTagDto>>>()
    val activitiesTagLiveData = MutableLiveData<HttpState<List<SimpleTagDto>>>()
    /**
     * Shared by caseSetTop and caseCancelTop, so an observer cannot tell which call produced a
     * value; the payload is the case id on success or -1 otherwise.
     */
    val setTopLiveData = MutableLiveData<HttpState<Long>>()
    /**
     * Shared by caseUnShelve and caseDelete in the same way, with the case id on success or -1
     * otherwise.
     */
    val removeLiveData = MutableLiveData<HttpState<Long>>()

    var keyword: String? = null
    var categories: List<SimpleTagDto>? = null
    var activitiesTags: List<SimpleTagDto>? = null
    /**
     * Positions 0, 1 and 2 hold the chosen first, second and third category levels; getCaseList
     * reads only these positions.
     */
    var selectedCategories: Array<SimpleTagDto?>? = null
    /**
     * Only position 0 is read by getCaseList.
     */
    var selectedActivitiesTags: Array<SimpleTagDto?>? = null
    /**
     * Defaults to the second sort entry, id 2, which is also the fallback sortType in getCaseList.
     */
    var selectedSortTags: Array<SimpleTagDto?>? = arrayOf(getSortList()[1])

    //设置置顶
    fun caseSetTop(caseId: Long) {
        // The map replaces the server payload with the case id when errorCode counts as success,
        // else -1, so the observer knows which row to update.
        val disposable = HttpApp.api.caseSetTop(caseId)
            .map {
                BaseResult<Long>(
                    it.errorCode,
                    it.errorMsg,
                    if (HttpCodeEnum.isSuccess(it.errorCode)) caseId else -1
                )
            }
            .compose(HttpTransformer(setTopLiveData))
            .subscribe()
        // Tracks the subscription with the view model's others in mDisposable.
        add(disposable, mDisposable)
    }

    //取消置顶
    fun caseCancelTop(caseId: Long) {
        val disposable = HttpApp.api.caseCancelTop(caseId)
            .map {
                BaseResult<Long>(
                    it.errorCode,
                    it.errorMsg,
                    if (HttpCodeEnum.isSuccess(it.errorCode)) caseId else -1
                )
            }
            .compose(HttpTransformer(setTopLiveData))
            .subscribe()
        add(disposable, mDisposable)
    }

    //下架
    fun caseUnShelve(caseId: Long) {
        val disposable = HttpApp.api.caseDelete(caseId)
            .map {
                BaseResult<Long>(
                    it.errorCode,
                    it.errorMsg,
                    if (HttpCodeEnum.isSuccess(it.errorCode)) caseId else -1
                )
            }
            .compose(HttpTransformer(removeLiveData))
            .subscribe()
        add(disposable, mDisposable)
    }

    //删除
    fun caseDelete(caseId: Long) {
        val disposable = HttpApp.api.caseDelete(caseId)
            .map {
                BaseResult<Long>(
                    it.errorCode,
                    it.errorMsg,
                    if (HttpCodeEnum.isSuccess(it.errorCode)) caseId else -1
                )
            }
            .compose(HttpTransformer(removeLiveData))
            .subscribe()
        add(disposable, mDisposable)
    }
    
    /**
     * Returns a new list on each call, so callers may change it. The ids 1 and 2 are the values
     * getCaseList sends as sortType.
     */
    fun getSortList(): MutableList<SimpleTagDto> {
        return mutableListOf(
            SimpleTagDto(1, "热度排序"),
            SimpleTagDto(2, "时间排序")
        )
    }

    //获取案例中心页面按照分类接口
    fun getCaseList(page: Int) {
        var category: Long? = null
        var deputyCategory: Long? = null
        var eventCategory: Long? = null
        var activitiesCategory: Long? = null
        var sortType: Long = 2
        // At position 0, id -1 becomes null, meaning no first-level filter; positions 1 and 2 pass
        // ids through, and a null entry leaves that filter null. Example: [tag(-1), tag(5), null]
        // gives category null, deputyCategory 5, eventCategory null.
        selectedCategories?.forEachIndexed { index, tagDto ->
            when (index) {
                0 -> {
                    category = tagDto?.id?.let { if (it == -1L) null else it }
                }
                1 -> {
                    deputyCategory = tagDto?.id
                }
                2 -> {
                    eventCategory = tagDto?.id
                }
            }
        }
        selectedActivitiesTags?.forEachIndexed { index, tagDto ->
            when (index) {
                0 -> {
                    activitiesCategory = tagDto?.id?.let { if (it == -1L) null else it }
                }
            }
        }
        selectedSortTags?.forEachIndexed { index, tagDto ->
            when (index) {
                0 -> {
                    // A missing or null tag, or id -1, falls back to 2; a tag with id 1 sends
                    // sortType 1.
                    sortType = tagDto?.id?.let { if (it == -1L) 2 else it } ?: 2
                }
            }
        }
        // tagStatus is true only when an activity tag is chosen, and null otherwise.
        val caseCenterList = HttpApp.api.getCaseList(
            pg = page,
            keyword = keyword,
            firstCategoryId = category,
            secondCategoryId = deputyCategory,
            thirdCategoryId = eventCategory,
            tagStatus = if (activitiesCategory != null) true else null,
            tagId = activitiesCategory,
            sortType = sortType
        ).compose(
            HttpTransformer(caseListLiveData)
        ).subscribe()
        add(caseCenterList, mDisposable)
    }

    //案例分类
    fun getCategory() {
        // categories is set only in doOnSuccess, so while it stays null every call fetches again;
        // once set, the cached list is posted without a request.
        if (categories == null) {
            val casesCategory = HttpApp.api.getCaseCategoryAll()
                .map {
                    val tags = ArrayList<SimpleTagDto>()
                    // On failure the empty list is wrapped with the server's code and message.
                    if (HttpCodeEnum.isSuccess(it.errorCode)) {
                        processCategory(it, tags)
                    }
                    BaseResult(
                        it.errorCode,
                        it.errorMsg,
                        tags
                    )
                }
                .compose(HttpTransformer(categoryLiveData))
                .doOnSuccess {
                    categories = it.t
                }
                .subscribe()
            add(casesCategory, mDisposable)
        } else {
            // postValue lets this run off the main thread.
            categoryLiveData.postValue(HttpState.SUCCESS(categories!!))
        }
    }

    fun getActivitiesTag() {
        if (activitiesTags == null) {
            val getActivitiesTag = HttpApp.api.getCaseActivitiesTag()
                .map {
                    // On failure the original result passes through unchanged.
                    return@map if (HttpCodeEnum.isSuccess(it.errorCode)) {
                        val tags = ArrayList<SimpleTagDto>()
                        tags.addAll(it.data)
                        BaseResult(
                            it.errorCode,
                            it.errorMsg,
                            tags
                        )
                    } else {
                        it
                    }
                }
                .compose(HttpTransformer(activitiesTagLiveData))
                .doOnSuccess {
                    activitiesTags = it.t
                }
                .subscribe()
            add(getActivitiesTag, mDisposable)
        } else {
            activitiesTagLiveData.postValue(HttpState.SUCCESS(activitiesTags!!))
        }
    }

    /**
     * Builds a three-level tree by matching parentId. A second-level entry joins the first-level
     * tag with the same id, and a third-level entry joins the matching second-level tag. Example:
     * first {1}, second {10 with parent 1}, third {100 with parent 10} gives 1 → 10 → 100. Entries
     * whose parent is absent are dropped, and childTags stays null when nothing matches. The
     * nested loops cost first × second × third comparisons.
     */
    private fun processCategory(
        it: BaseResult<CaseCategoryAllDto>,
        tags: ArrayList<SimpleTagDto>
    ) {
        it.data.firstCategory?.forEach { oneCategory ->
            var oneTag = SimpleTagDto(id = oneCategory.id, name = oneCategory.categoryName)
            it.data.secondCategory?.forEach { twoCategory ->
                if (twoCategory.parentId == oneTag.id) {
                    var twoTag = SimpleTagDto(id = twoCategory.id, name = twoCategory.categoryName)
                    it.data.thirdCategory?.forEach { threeCategory ->
                        if (threeCategory.parentId == twoTag.id) {
                            if (twoTag.childTags == null) {
                                twoTag.childTags = ArrayList()
                            }
                            twoTag.childTags?.add(
                                SimpleTagDto(
                                    id = threeCategory.id,
                                    name = threeCategory.categoryName
                                )
                            )
                        }
                    }
                    if (oneTag.childTags == null) {
                        oneTag.childTags = ArrayList()
                    }
                    oneTag.childTags?.add(twoTag)
                }
            }
            // Each first-level category is added even without children, in server order.
            tags.add(oneTag)
        }
    }

}
