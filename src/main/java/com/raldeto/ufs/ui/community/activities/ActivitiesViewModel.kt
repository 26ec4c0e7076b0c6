/*
 * Loads a paged, filtered list of activities and the list of activity tags, and sends set-top,
 * cancel-top, unshelve and delete requests, posting each outcome as an HttpState to its own
 * LiveData. The screen sets the filter properties (keyword and the three selection arrays) before
 * it calls getactivitiesList. Tags are fetched once and kept in activitiesTags, so later calls
 * post the kept list without a request. Each action maps its response to the activity id on
 * success or -1 on failure. Set-top and cancel-top share one LiveData, and unshelve and delete
 * share another.
 */
package com.raldeto.ufs.ui.community.activities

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

class ActivitiesViewModel : BaseViewModel() {
    val activitiesListLiveData = MutableLiveData<HttpState<BasePagingDto<ActivitiesDto>>>()
    val activitiesTagLiveData = MutableLiveData<HttpState<List<SimpleTagDto>>>()
    val setTopLiveData = MutableLiveData<HttpState<Long>>()
    val removeLiveData = MutableLiveData<HttpState<Long>>()

    var keyword: String? = null

    var selectedActivitiesTags: Array<SimpleTagDto?>? = null
    var selectedStateTags: Array<SimpleTagDto?>? = null
    /**
     * Starts on the second entry of getSortList, whose id is 2.
     */
    var selectedSortTags: Array<SimpleTagDto?>? = arrayOf(getSortList()[1])

    fun getactivitiesList(page: Int) {
        var tagId: Long? = null
        var stateId: Int? = null
        // Default sort id: with no sort selected, or a selected id of -1, the request still sends
        // 2 rather than leaving the sort unset.
        var sortId: Long = 2

        // Only the first entry of each selection is used; an id of -1 means "no filter"
        selectedActivitiesTags?.forEachIndexed { index, simpleTagDto ->
            if (index == 0) {
                simpleTagDto?.let {
                    tagId = if (it.id == -1L) null else it.id
                }
            }
        }
        selectedStateTags?.forEachIndexed { index, simpleTagDto ->
            if (index == 0) {
                simpleTagDto?.let {
                    // State tag ids match ActivitiesStateEnum.state values, so the Long id is
                    // narrowed to Int for the request.
                    stateId = if (it.id == -1L) null else it.id.toInt()
                }
            }
        }
        selectedSortTags?.forEachIndexed { index, simpleTagDto ->
            if (index == 0) {
                simpleTagDto?.let {
                    sortId = if (it.id == -1L) 2 else it.id
                }
            }
        }

        HttpApp.api.getActivitiesList(keyword, tagId, stateId, sortType = sortId, page = page)
            .compose(HttpTransformer(activitiesListLiveData))
            .subscribe()
            .add(mDisposable)
    }

    /**
     * Ids 0, 1 and 2 equal the state codes in ActivitiesStateEnum, and a new list is built on
     * every call.
     */
    fun getStateList(): List<SimpleTagDto> {
        return mutableListOf(
            SimpleTagDto(0, "进行中"),
            SimpleTagDto(1, "未开始"),
            SimpleTagDto(2, "已结束")
        )
    }

    fun getSortList(): List<SimpleTagDto> {
        return mutableListOf(
            SimpleTagDto(1, "热度排序"),
            SimpleTagDto(2, "时间排序")
        )
    }

    /**
     * Holds the tags after the first fetch; while it is null, getActivitiesTag goes to the
     * network.
     */
    var activitiesTags: List<SimpleTagDto>? = null
    fun getActivitiesTag() {
        activitiesTags?.let {
            activitiesTagLiveData.postValue(HttpState.SUCCESS(it))
        } ?: apply {
            HttpApp.api.getActivitiesActivitiesTag()
                .map<BaseResult<List<SimpleTagDto>>> { baseDto ->
                    if (HttpCodeEnum.isSuccess(baseDto.errorCode)) {
                        BaseResult(baseDto.errorCode, baseDto.errorMsg,
                            mutableListOf<SimpleTagDto>().apply {
                                addAll(baseDto.data)
                            })
                    } else {
                        baseDto
                    }
                }
                .compose(HttpTransformer(activitiesTagLiveData))
                .doOnSuccess { dto ->
                    activitiesTags = dto.t
                }
                .subscribe()
                .add(mDisposable)
        }
    }

    fun activitiesSetTop(activitiesId: Long) {
        HttpApp.api.activitiesSetTop(activitiesId)
            .map { baseDto ->
                BaseResult<Long>(baseDto.errorCode, baseDto.errorMsg,
                    if (HttpCodeEnum.isSuccess(baseDto.errorCode)) activitiesId else -1L)
            }
            .compose(HttpTransformer(setTopLiveData))
            .subscribe()
            .add(mDisposable)
    }

    fun activitiesCancelTop(activitiesId: Long) {
        // Posts to setTopLiveData like activitiesSetTop, so the posted id alone does not say
        // whether the item was set top or cancelled.
        HttpApp.api.activitiesCancelTop(activitiesId)
            .map { baseDto ->
                BaseResult<Long>(baseDto.errorCode, baseDto.errorMsg,
                    if (HttpCodeEnum.isSuccess(baseDto.errorCode)) activitiesId else -1L)
            }
            .compose(HttpTransformer(setTopLiveData))
            .subscribe()
            .add(mDisposable)
    }

    fun activitiesUnShelve(activitiesId: Long) {
        HttpApp.api.activitiesUnShelve(activitiesId)
            .map { baseDto ->
                BaseResult<Long>(baseDto.errorCode, baseDto.errorMsg,
                    if (HttpCodeEnum.isSuccess(baseDto.errorCode)) activitiesId else -1L)
            }
            .compose(HttpTransformer(removeLiveData))
            .subscribe()
            .add(mDisposable)
    }

    /**
     * Posts to removeLiveData like activitiesUnShelve, so observers get the same id-or-minus-one
     * value for either action.
     */
    fun activitiesDelete(activitiesId: Long) {
        HttpApp.api.activitiesDelete(activitiesId)
            .map { baseDto ->
                BaseResult<Long>(baseDto.errorCode, baseDto.errorMsg,
                    if (HttpCodeEnum.isSuccess(baseDto.errorCode)) activitiesId else -1L)
            }
            .compose(HttpTransformer(removeLiveData))
            .subscribe()
            .add(mDisposable)
    }
}
