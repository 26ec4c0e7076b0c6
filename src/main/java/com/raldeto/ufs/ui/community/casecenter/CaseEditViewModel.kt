/*
 * Backs the case create/edit form. save either sends the cover URL as it is or first uploads a
 * local cover image, then turns the selected category and activity tags into ids and calls
 * saveCase or editCase. getCategory and getActivitiesTag load tag lists, mark entries that are
 * already selected, keep them in memory and publish them through LiveData. Each request reports
 * its state through an HttpTransformer bound to one LiveData, and each subscription goes into
 * mDisposable. Set imgPath and the selected arrays before calling save, because saveCase reads
 * them when it runs.
 */
package com.raldeto.ufs.ui.community.casecenter

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.data.FileUploadDto
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.SimpleTagDto
import com.raldeto.ufs.utils.ToolsUtils
import com.raldeto.ufs.utils.UploadUtils
import com.raldeto.ufs.widget.add

class CaseEditViewModel(
        val caseDto: CaseDto?,
        ) : BaseViewModel() {

    val caseSaveLiveData: MutableLiveData<HttpState<Any>> = MutableLiveData()
    val editSaveLiveData: MutableLiveData<HttpState<CaseDto>> = MutableLiveData()
    val categoryLiveData: MutableLiveData<HttpState<List<SimpleTagDto>>> = MutableLiveData()
    val activitiesTagLiveData: MutableLiveData<HttpState<List<SimpleTagDto>>> = MutableLiveData()
    val imgUploadLiveData: MutableLiveData<HttpState<List<FileUploadDto>>> = MutableLiveData()
    /**
     * Positions 0, 1 and 2 become the first, second and third category ids, and any further
     * entries are ignored; a null array sends all three ids as null.
     */
    var selectedCategories: Array<SimpleTagDto?>? = null
    /**
     * Only position 0 is read, and an id of -1 there means no activity tag.
     */
    var selectedActivitiesTags: Array<SimpleTagDto?>? = null
    /**
     * Filled after a successful load; once non-null, getCategory reposts this list instead of
     * making a request.
     */
    var categories: List<SimpleTagDto>? = null
    var activitiesTags: List<SimpleTagDto>? = null



    /**
     * Local path of a newly picked cover; null or empty means there is nothing to upload.
     */
    var imgPath:String? = ""

    fun save(id: Long? = null,
             img: String,
             caseName: String,
             keyword: String,
             highlights: String
    ) {
        var path = imgPath
        if (path.isNullOrEmpty() || img.startsWith("http")){
            saveCase(id, img, caseName, keyword, highlights)
        }else{
            uploadImg(id, path, caseName, keyword, highlights)
        }
    }

    private fun uploadImg(id: Long? = null, img: String, caseName: String, keyword: String, highlights: String) {
        // The chain is null-safe, so if uploadImage returns null no request is made and nothing is
        // saved; upload state is reported on imgUploadLiveData.
        UploadUtils.uploadImage(img)?.compose(HttpTransformer(imgUploadLiveData))
                ?.doOnSuccess { t ->
                    if (t.state == HttpStateEnum.SUCCESS){
                        // Only the first uploaded file's cdnUri is used as the cover.
                        val uri = t.t?.get(0)?.cdnUri
                        // The case is saved only when isCompleteUrl returns a non-null value;
                        // otherwise the upload succeeds but no save follows.
                        ToolsUtils.isCompleteUrl(uri)?.let {
                            saveCase(id, it, caseName, keyword, highlights)
                        }
                    }
                }?.subscribe()?.add(mDisposable)
    }

    private fun saveCase(
        id: Long? = null,
        coverImgUrl: String,
        caseName: String,
        keyword: String,
        highlights: String) {

        // Positions missing from the selected arrays leave these ids null.
        var firstId: Long? = null
        var secondId: Long? = null
        var threeId: Long? = null
        var activitiesId: Long? = null
        selectedCategories?.forEachIndexed { index, simpleTagDto ->
            when(index){
                // The -1 "none" id is turned into null only for the first level; the second and
                // third entries are passed through without this check.
                0 -> firstId = if (simpleTagDto?.id == -1L){
                    null
                }else{
                    simpleTagDto?.id
                }
                1 -> secondId = simpleTagDto?.id
                2 -> threeId = simpleTagDto?.id
            }
        }
        selectedActivitiesTags?.forEachIndexed { index, simpleTagDto ->
            when(index){
                0 -> activitiesId = if (simpleTagDto?.id == -1L){
                    null
                }else{
                    simpleTagDto?.id
                }
            }
        }
        // Without an id a new case is created and the result goes to caseSaveLiveData; with an id
        // the case is edited and the result goes to editSaveLiveData. Content is null in both
        // calls, and the tag flag is true only when an activity id was chosen.
        if (id == null) {
            HttpApp.api.saveCase(
                caseName,
                coverImgUrl,
                keyword,
                highlights,
                null,
                firstId,
                secondId,
                threeId,
                activitiesId != null,
                activitiesId
            ).compose(HttpTransformer(caseSaveLiveData))
                .subscribe()
                .add(mDisposable)
        } else {
            HttpApp.api.editCase(
                id,
                caseName,
                coverImgUrl,
                keyword,
                highlights,
                null,
                firstId,
                secondId,
                threeId,
                activitiesId != null,
                activitiesId
            ).compose(HttpTransformer(editSaveLiveData))
                .subscribe()
                .add(mDisposable)
        }
    }

    fun getCategory() {
        if (categories != null) {
            categoryLiveData.postValue(HttpState.SUCCESS(categories!!))
            return
        }
        HttpApp.api.getCaseCategoryAll()
                .map { result ->
                    val tags: MutableList<SimpleTagDto> = mutableListOf()
                    // On an error code an empty list is wrapped with the original code and
                    // message, so HttpTransformer still sees the failure.
                    if (HttpCodeEnum.isSuccess(result.errorCode)) {
                        processCategory(result, tags)
                    }
                    BaseResult<List<SimpleTagDto>>(result.errorCode, result.errorMsg, tags)
                }.compose(HttpTransformer(categoryLiveData))
                .doOnSuccess {
                    // Caches whatever list HttpTransformer delivered, so later calls skip the
                    // request.
                    categories = it.t
                }.subscribe()
                .add(mDisposable)
    }

    fun getActivitiesTag() {
        if (activitiesTags != null) {
            activitiesTagLiveData.postValue(HttpState.SUCCESS(activitiesTags!!))
            return
        }
        HttpApp.api.getCaseActivitiesTag()
            .map { result ->
                if (HttpCodeEnum.isSuccess(result.errorCode)) {
                    val tags: MutableList<SimpleTagDto> = mutableListOf()
                    // Leading "none" option, id -1 is sent as no activity tag
                    tags.add(SimpleTagDto(
                        id = -1,
                        name = "无",
                    ))
                    tags.addAll(result.data)
                    // Marks the entries whose id matches a selected tag, so a reopened picker
                    // shows the earlier choice; a selected -1 marks the "none" option.
                    tags.forEach { dto ->
                        val selectedTag = selectedActivitiesTags?.firstOrNull {
                            it?.id == dto.id
                        }
                        if (selectedTag != null) {
                            dto.isSelected = true
                        }
                    }
                    return@map BaseResult<List<SimpleTagDto>>(result.errorCode, result.errorMsg, tags)
                }
                // On failure the original result passes through unchanged, carrying its error
                // code.
                result
            }.compose(HttpTransformer(activitiesTagLiveData))
            .doOnSuccess {
                activitiesTags = it.t
            }.subscribe()
            .add(mDisposable)
    }

    /**
     * Builds a three-level tree by matching parentId. Example: first 1, second 10 with parentId 1,
     * third 100 with parentId 10 gives 1 → [10] → [100]. A node counts as selected if it appears
     * in selectedCategories or matches the caseDto id for its level. Second-level entries with no
     * matching parent are dropped.
     */
    private fun processCategory(result: BaseResult<CaseCategoryAllDto>, tags: MutableList<SimpleTagDto>) {
        result.data.firstCategory?.forEach { dto ->
            val firstDto = SimpleTagDto(
                    id = dto.id,
                    name = dto.categoryName,
                    isSelected = selectedCategories?.firstOrNull { it?.id == dto.id } != null
                            || dto.id == caseDto?.firstCategoryId
            )
            result.data.secondCategory?.forEach { secondDto ->
                if (secondDto.parentId == firstDto.id) {
                    val secondTagDto = SimpleTagDto(
                            id = secondDto.id,
                            name = secondDto.categoryName,
                            isSelected = selectedCategories?.firstOrNull { it?.id == secondDto.id } != null
                                    || secondDto.id == caseDto?.secondCategoryId
                    )
                    result.data.thirdCategory?.forEach { threeDto ->
                        if (threeDto.parentId == secondTagDto.id) {
                            // Child lists are created only when a child exists, so leaf nodes keep
                            // childTags null.
                            if (secondTagDto.childTags == null) {
                                secondTagDto.childTags = mutableListOf()
                            }
                            secondTagDto.childTags?.add(SimpleTagDto(
                                    id = threeDto.id,
                                    name = threeDto.categoryName,
                                    isSelected = selectedCategories?.firstOrNull { it?.id == threeDto.id } != null
                                            || threeDto.id == caseDto?.thirdCategoryId
                            ))
                        }
                    }
                    if (firstDto.childTags == null) {
                        firstDto.childTags = mutableListOf()
                    }
                    firstDto.childTags?.add(secondTagDto)
                }
            }
            // First-level categories are added even when they have no children.
            tags.add(firstDto)
        }
    }
}
