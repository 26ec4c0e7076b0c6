/*
 * Builds course-list requests for one course type from the filter and category choices that the
 * screen stores in this model's public fields. It also loads the category list and the filter
 * menus for that type. getFilter sets the order of the filter groups, and getCourseList reads
 * selectFilter by the same indexes, so the two must change together. Categories are fetched once
 * and then served from the categories field. Each request goes through HttpTransformer bound to a
 * LiveData, and its disposable is added to mDisposable.
 */
package com.raldeto.ufs.ui.course

import androidx.lifecycle.MutableLiveData

import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BasePagingDto
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.ui.SimpleTagDto
import com.raldeto.ufs.ui.SimpleTagDto2
import com.raldeto.ufs.widget.add

class CourseViewModel(val typeEnum: CourseTypeEnum) : BaseViewModel() {
    val courseListLiveData = MutableLiveData<HttpState<BasePagingDto<CourseDto>>>()
    val categoryLiveData = MutableLiveData<HttpState<List<SimpleTagDto>>>()
    /**
     * Holds one picked entry per group from getFilter, at the same index. A null array or a null
     * slot adds no parameter for that group.
     */
    var selectFilter: Array<SimpleTagDto2?>? = null
    /**
     * Holds the picked categories by level. An entry whose id is -1 is treated like no choice, so
     * it sends no category parameter.
     */
    var selectedCategories: Array<SimpleTagDto?>? = null
    var categories: List<SimpleTagDto>? = null
    var keyword: String? = null

    /**
     * Gathers the values by type first, then puts only the non-null ones into the option map, so
     * filters that were not picked are left out of the request.
     */
    fun getCourseList(page: Int) {
        var firstCategoryId: Long? = null
        var firstCategoryId2: Long? = null
        var compulsory: Int? = null
        var second: String? = null
        var thirdCategoryId: Long? = null
        var fourthCategoryId: Long? = null
        var status: String? = null

        val selectedCategoryArray = selectedCategories
        val filterArray = selectFilter
        when (typeEnum) {
            CourseTypeEnum.BASIC -> {
                status = filterArray?.getOrNull(0)?.tag
            }
            CourseTypeEnum.MOGUL -> {
                // MOGUL filter groups are [year, status] as getFilter builds them, so index 0 is
                // the year and index 1 is the status.
                second = filterArray?.getOrNull(0)?.tag
                status = filterArray?.getOrNull(1)?.tag
                firstCategoryId = selectedCategoryArray?.getOrNull(0)?.takeIf { it.id != -1L }?.id
            }
            CourseTypeEnum.SENIOR -> {
                // The SENIOR type group offers the tags "1" and "0", which parse to compulsory 1
                // or 0.
                compulsory = filterArray?.getOrNull(0)?.tag?.toInt()
                thirdCategoryId = selectedCategoryArray?.getOrNull(0)?.takeIf { it.id != -1L }?.id
                fourthCategoryId = selectedCategoryArray?.getOrNull(1)?.takeIf { it.id != -1L }?.id
                status = filterArray?.getOrNull(1)?.tag
            }
            CourseTypeEnum.OFFLINE -> {
                firstCategoryId = selectedCategoryArray?.getOrNull(0)?.takeIf { it.id != -1L }?.id
                firstCategoryId2 = selectedCategoryArray?.getOrNull(1)?.takeIf { it.id != -1L }?.id
                // OFFLINE, like BASIC, has only the status group, so the status is at index 0.
                status = if (!filterArray.isNullOrEmpty()) filterArray[0]?.tag else null
            }
        }
        val option = mutableMapOf<String, Any>()
        option["type"] = typeEnum.type
        // With no user, toString on the null receiver sends the text "null" rather than leaving
        // the key out.
        option["finishBase"] = (UserApp.user?.isFinishBaseProgram).toString()
        // BASIC adds nothing here, so its request carries only type, finishBase and an optional
        // status.
        when (typeEnum) {
            CourseTypeEnum.MOGUL -> {
                if (firstCategoryId != null) {
                    option["firstCategory"] = firstCategoryId
                }
                if (second != null) {
                    option["year"] = second
                }
            }
            CourseTypeEnum.OFFLINE -> {
                if (firstCategoryId != null) {
                    option["firstCategory"] = firstCategoryId
                }
                if (firstCategoryId2 != null) {
                    option["secondCategory"] = firstCategoryId2
                }
            }
            CourseTypeEnum.SENIOR -> {
                if (compulsory != null) {
                    option["compulsory"] = compulsory
                }
                if (thirdCategoryId != null) {
                    option["thirdCategory"] = thirdCategoryId
                }
                if (fourthCategoryId != null) {
                    option["fourthCategory"] = fourthCategoryId
                }
            }
        }
        if (status != null) {
            option["status"] = status
        }
        HttpApp.api.getCourseList(
            option, keyword, pg = page
        ).compose(HttpTransformer(courseListLiveData)).subscribe().add(mDisposable)
    }

    /**
     * Fetches only while the cache is empty. SENIOR asks for first category 3 and every other type
     * asks for 1.
     */
    fun getCategory() {
        val cacheData = categories
        if (cacheData == null) {
            val firstCategoryId = when (typeEnum) {
                CourseTypeEnum.BASIC -> 1
                CourseTypeEnum.MOGUL -> 1
                CourseTypeEnum.OFFLINE -> 1
                CourseTypeEnum.SENIOR -> 3
            }
            HttpApp.api.getCourseCategory(firstCategoryId, typeEnum.type).map {
                // On success the data is copied into a new mutable list; error results pass
                // through unchanged.
                if (HttpCodeEnum.isSuccess(it.errorCode)) {
                    val list = mutableListOf<SimpleTagDto>()
                    list.addAll(it.data)
                    BaseResult(it.errorCode, it.errorMsg, list)
                } else it
            }.compose(HttpTransformer(categoryLiveData)).doOnSuccess {
                // Only this callback fills the cache, and while it stays null every call repeats
                // the request.
                categories = it.t
            }.subscribe().add(mDisposable)
        } else cacheData?.let {
            // A cache hit posts SUCCESS straight to categoryLiveData without a request.
            categoryLiveData.postValue(HttpState.SUCCESS(it))
        }
    }

    /**
     * In each group, the first child has only a name and is the no-filter choice. The status group
     * is always appended last, after at most one type-specific group.
     */
    fun getFilter(): List<SimpleTagDto2> {
        val filterData = mutableListOf<SimpleTagDto2>()
        when (typeEnum) {
            CourseTypeEnum.SENIOR -> filterData.add(SimpleTagDto2(childTags = mutableListOf<SimpleTagDto2>().apply {
                add(SimpleTagDto2(name = "全部"))
                add(SimpleTagDto2("1", "必修"))
                add(SimpleTagDto2("0", "选修"))
            }, name = "类型"))
            CourseTypeEnum.MOGUL -> filterData.add(SimpleTagDto2(childTags = mutableListOf<SimpleTagDto2>().apply {
                val year = TimeUtils.yearNow
                // Offers five years, from yearNow down to yearNow - 4, each used as both tag and
                // name.
                val list = mutableListOf(0, 1, 2, 3, 4)
                add(SimpleTagDto2(name = "全部"))
                for (index in list) {
                    val y = (year - index).toString()
                    add(SimpleTagDto2(y, y))
                }
            }, name = "年份"))
            else -> {

            }
        }
        filterData.add(SimpleTagDto2(childTags = mutableListOf<SimpleTagDto2>().apply {
            add(SimpleTagDto2(name = "全部"))
            // CANCEL is not offered, and PROCESSING is shown with its own label instead of its
            // desc.
            add(SimpleTagDto2(StudyStatusEnum.NONE.state, StudyStatusEnum.NONE.desc))
            add(SimpleTagDto2(StudyStatusEnum.PROCESSING.state, "进行中"))
            add(SimpleTagDto2(StudyStatusEnum.FINISH.state, StudyStatusEnum.FINISH.desc))
        }, name = "状态"))
        return filterData
    }
}
