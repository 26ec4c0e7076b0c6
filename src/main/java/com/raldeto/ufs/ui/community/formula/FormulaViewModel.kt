/*
 * Holds the search, category and sort filters for a paged formula list, and publishes each
 * request's outcome through its own LiveData. getList reads the filter fields at call time and
 * sends the paged response through HttpTransformer into formulaListLiveData. Set-top, cancel-top
 * and delete turn the server reply into the formula id on success or -1 otherwise. Every
 * subscription is added to mDisposable.
 */
package com.raldeto.ufs.ui.community.formula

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

class FormulaViewModel : BaseViewModel() {

    val formulaListLiveData = MutableLiveData<HttpState<BasePagingDto<FormulaDto>>>()
    val categoryLiveData = MutableLiveData<HttpState<List<SimpleTagDto>>>()
    val setTopLiveData = MutableLiveData<HttpState<Long>>() //成功返回id，失败返回 -1
    val removeLiveData = MutableLiveData<HttpState<Long>>() //删除返回的id

    /**
     * Only index 0 of each selection array is used. An id of -1 means no filter, so the category
     * becomes null and the sort falls back to 2. For example, selectedSortTags = [tag with id -1]
     * sends sortId 2.
     */
    fun getList(page: Int) {
        var categoryId: Long? = null
        selectedCategories?.forEachIndexed { index, it ->
            //只取第一个选择的分类
            if (index == 0 && it != null) categoryId = if (it.id == -1L) null else it.id
        }
        var sortId: Long = 2L
        selectedSortTags?.forEachIndexed { index, it ->
            //只取第一个选择的排序
            if (index == 0 && it != null) sortId = if (it.id == -1L) 2L else it.id
        }
        HttpApp.api.getFormulaList(keyword, categoryId, sortId, page)
            .compose(HttpTransformer(formulaListLiveData))
            .subscribe()
            .add(mDisposable)
    }

    var selectedCategories: Array<SimpleTagDto?>? = null
    /**
     * getSortList()[1] is the tag with id 2, the same value getList falls back to. This
     * initializer runs during construction, which works because getSortList reads no fields.
     */
    var selectedSortTags: Array<SimpleTagDto?>? = arrayOf(getSortList()[1]) // 默认按时间排序
    var keyword: String? = null
    var categories: List<SimpleTagDto>? = null //分类标签列表

    fun getCategory() {
        // The list is built only on the first call; later calls post the cached list again without
        // a request.
        if (categories == null) {
            categories = mutableListOf<SimpleTagDto>().apply {
                add(SimpleTagDto(20, "茶谱"))
                add(SimpleTagDto(21, "菜谱"))
            }
        }
        categories?.let {
            categoryLiveData.postValue(HttpState.SUCCESS(it))
        }
    }

    fun getSortList(): List<SimpleTagDto> {
        return mutableListOf<SimpleTagDto>().apply {
            add(SimpleTagDto(1, "热度排序"))
            add(SimpleTagDto(2, "时间排序"))
        }
    }

    fun formulaSetTop(formulaId: Long) {
        HttpApp.api.formulaSetTop(formulaId)
            .map {
                BaseResult(
                    it.errorCode, it.errorMsg,
                    if (HttpCodeEnum.isSuccess(it.errorCode)) formulaId else -1
                )
            }
            .compose(HttpTransformer(setTopLiveData))
            .subscribe()
            .add(mDisposable)
    }

    /**
     * This posts to setTopLiveData like formulaSetTop does, so an observer gets the same id
     * whether the item was pinned or unpinned.
     */
    fun formulaCancelTop(formulaId: Long) {
        HttpApp.api.formulaCancelTop(formulaId)
            .map {
                BaseResult(
                    it.errorCode, it.errorMsg,
                    if (HttpCodeEnum.isSuccess(it.errorCode)) formulaId else -1
                )
            }
            .compose(HttpTransformer(setTopLiveData))
            .subscribe()
            .add(mDisposable)
    }

    fun formulaDelete(formulaId: Long) {
        // The API takes the id as a string, but the emitted value is still the Long id, or -1 on
        // failure.
        HttpApp.api.formulaDelete(formulaId.toString())
            .map {
                BaseResult(
                    it.errorCode, it.errorMsg,
                    if (HttpCodeEnum.isSuccess(it.errorCode)) formulaId else -1
                )
            }
            .compose(HttpTransformer(removeLiveData))
            .subscribe()
            .add(mDisposable)
    }

}
