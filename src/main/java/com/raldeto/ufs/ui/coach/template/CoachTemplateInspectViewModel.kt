/*
 * Builds the row list for a coach inspection report screen and submits or saves the report.
 * getTemplateData reads a bundled JSON template chosen by templateType, turns its type 1 and type
 * 4 entries into row objects, and fills the mentor, counselee and time placeholders. It posts that
 * list to itemsLiveData and also passes it to viewReport. viewReport fetches the saved report, or
 * the draft while isDone is false, and mapInspect merges it into a copy of the list for
 * viewLiveData. mapInspect also overwrites templateId and counseleeLogin with the server's values,
 * so later calls see the report's own ids.
 */
package com.raldeto.ufs.ui.coach.template

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import com.raldeto.ufs.App
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInspectDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInspectRemarkDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInspectScoreDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInspectSpaceDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInspectTitleDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemSimpleTextDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemTittleDto
import com.raldeto.ufs.widget.add
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * planId and templateId use -1 to mean "not set"; viewReport sends either one as null in that
 * case. templateId and counseleeLogin are vars because mapInspect replaces them with the loaded
 * report's values.
 */
class CoachTemplateInspectViewModel(
    val planId: Long,
    var templateId: Long,
    val templateType: Long,
    val mentorName: String,
    val counseleeName: String,
    val time: String,
    // 是否完结
    val isDone: Boolean = false,
    var counseleeLogin: String? = null,
) :
    BaseViewModel() {

    /**
     * Gets only the template rows from getTemplateData, posted from a background thread, before
     * any server data is merged in.
     */
    val itemsLiveData = MutableLiveData<List<MultiItemEntity>>()
    /**
     * commitReport and draftReport share this LiveData, so an observer cannot tell which of the
     * two calls a state came from.
     */
    val commitLiveData = MutableLiveData<HttpState<Any>>()
    /**
     * Gets the template rows merged with the fetched report, or an empty list when the response
     * code is not a success.
     */
    val viewLiveData = MutableLiveData<HttpState<List<MultiItemEntity>>>()

    // Whole-number doubles are written as integers
    private var gson: Gson = GsonBuilder()
        .registerTypeAdapter(Double::class.javaObjectType, JsonSerializer<Double> { src, _, _ ->
            val value = src.toLong()
            // Example: 3.0 compares equal to its Long 3 and is written as 3, while 2.5 truncates
            // to 2, differs, and is written as 2.5. This matters because Gson reads untyped JSON
            // numbers as Double, so re-serialising a template map would otherwise turn "type": 1
            // into 1.0.
            return@JsonSerializer if (src.compareTo(value) == 0) {
                JsonPrimitive(value)
            } else {
                JsonPrimitive(src)
            }
        })
        .create()

    /**
     * Sends the finished report; the subscription is added to mDisposable and the result reaches
     * commitLiveData through HttpTransformer.
     */
    fun commitReport(reportCommitDto: ReportInspectCommitDto) {
        add(
            HttpApp.api.commitCoachReport(reportCommitDto)
                .compose(HttpTransformer(commitLiveData))

                .subscribe(), mDisposable
        )
    }

    /**
     * Same flow as commitReport but calls the draft endpoint.
     */
    fun draftReport(reportCommitDto: ReportInspectCommitDto) {
        add(
            HttpApp.api.draftCoachReport(reportCommitDto)
                .compose(HttpTransformer(commitLiveData))
                .subscribe(), mDisposable
        )
    }

    /**
     * Called only from getTemplateData, with isDraft set to !isDone, so an unfinished report loads
     * its draft and a finished one loads the final report.
     */
    private fun viewReport(itemEntityList: List<MultiItemEntity>, isDraft: Boolean = false) {
        add(
            if (isDraft) {
                HttpApp.api.viewCoachDraftReport(
                    if (planId == -1L) null else planId,
                    if (templateId == -1L) null else templateId
                )
            } else {
                HttpApp.api.viewCoachReport(
                    if (planId == -1L) null else planId,
                    if (templateId == -1L) null else templateId
                )
            }
                .map {
                    // On success, the rows are built from a copy of the template list. The copy is
                    // shallow, so mapInspect still changes the content of the same row objects
                    // that itemsLiveData holds.
                    if (HttpCodeEnum.isSuccess(it.errorCode)) {
                        return@map BaseResult<List<MultiItemEntity>>(
                            it.errorCode, it.errorMsg,
                            mapInspect(it.data, itemEntityList.toMutableList())
                        )
                    }

                    // On failure, the error code and message are kept but the row list is empty,
                    // so the template rows do not reach viewLiveData.
                    return@map BaseResult<List<MultiItemEntity>>(it.errorCode, it.errorMsg, mutableListOf())
                }
                .compose(HttpTransformer(viewLiveData))
                .subscribe(), mDisposable
        )
    }


    /**
     * Adds server data to the template rows and returns the same list it was given. Placeholder
     * rows are marked by negative fType values: -1 gets the report name, -2 the member name, and
     * -5 the date formatted as yyyy-MM-dd.
     */
    private fun mapInspect(
        reportDetailDto: ReportDetailDto,
        itemEntityList: MutableList<MultiItemEntity>
    ): List<MultiItemEntity> {
        // Replaces the constructor's templateId with the report's id, so a later viewReport call
        // asks for this report directly.
        templateId = reportDetailDto.id
        counseleeLogin = reportDetailDto.counseleeLogin
        itemEntityList.forEach {
            if (it is TemplateItemSimpleTextDto && it.fType == -1) {
                it.content = reportDetailDto.name ?: ""
            } else if (it is TemplateItemSimpleTextDto && it.fType == -2) {
                it.content = reportDetailDto.memberName ?: ""
            } else if (it is TemplateItemSimpleTextDto && it.fType == -5) {
                it.content = TimeUtils.format(reportDetailDto.fDate, "yyyy-MM-dd")
            }
        }
        // For a finished report, a total-score row is inserted at index 3. This needs the template
        // to yield at least 3 rows, or List.add throws IndexOutOfBoundsException.
        if (isDone) {
            itemEntityList.add(
                3,
                TemplateItemSimpleTextDto("总分", reportDetailDto.average ?: "")
            )
        }
        // Each inspect group adds its own rows. A green spacer goes before every group except the
        // first, so 3 groups get 2 spacers.
        reportDetailDto.inspects?.forEachIndexed { index, it ->
            if (index > 0) {
                itemEntityList.add(TemplateItemInspectSpaceDto(R.color.color_green))
            }
            it.cusInspect?.apply {
                this.forEach {

                    // cusInspect rows with fType 1 become a customer header followed by the
                    // basic-info title. Types 2 to 5 become remark rows whose label carries the
                    // type's maximum score and the item's info. Any other fType adds nothing.
                    if (it.fType == 1) {
                        itemEntityList.add(
                            TemplateItemInspectDto(
                                it.fType, it.id, it.cusCode, it.customer,
                                TimeUtils.format(it.inTime, "yyyy-MM-dd"),
                                "客户开关状态 日期:" + TimeUtils.format(it.inTime, "yyyy-MM-dd"),
                                it.enable
                            )
                        )

                        itemEntityList.add(
                            TemplateItemInspectTitleDto("基础信息(满分10分)")
                        )
                    }
                    if (it.fType == 2) {
                        itemEntityList.add(
                            TemplateItemInspectRemarkDto(
                                it.fType,
                                it.id,
                                it.cusCode,
                                it.customer,
                                it.info,
                                "客户名称(满分4分):${it.info}",
                                it.fremark,
                                it.enable
                            )
                        )
                    }
                    if (it.fType == 3) {
                        itemEntityList.add(
                            TemplateItemInspectRemarkDto(
                                it.fType,
                                it.id,
                                it.cusCode,
                                it.customer,
                                it.info,
                                "地址(满分4分):${it.info}",
                                it.fremark,
                                it.enable
                            )
                        )
                    }
                    if (it.fType == 4) {
                        itemEntityList.add(
                            TemplateItemInspectRemarkDto(
                                it.fType,
                                it.id,
                                it.cusCode,
                                it.customer,
                                it.info,
                                "联系人(满分1分):${it.info}",
                                it.fremark,
                                it.enable
                            )
                        )
                    }
                    if (it.fType == 5) {
                        itemEntityList.add(
                            TemplateItemInspectRemarkDto(
                                it.fType,
                                it.id,
                                it.cusCode,
                                it.customer,
                                it.info,
                                "联系方式(满分1分):${it.info}",
                                it.fremark,
                                it.enable
                            )
                        )
                    }
                }
            }

            // The sales-info title is added for every group, even when saleInfo is null or empty.
            itemEntityList.add(
                TemplateItemInspectTitleDto("销售信息(满分15分)")
            )
            it.saleInfo?.apply {
                this.forEach {
                    // Only fType 6 sales rows are shown, and info is used both as the value and as
                    // the label.
                    if (it.fType == 6) {
                        itemEntityList.add(
                            TemplateItemInspectRemarkDto(
                                it.fType, it.id, it.cusCode, it.customer,
                                it.info,
                                it.info, it.fremark, it.enable
                            )
                        )
                    }
                }
            }

            // Finished reports also get a per-group score row after that group's sales rows.
            if (isDone) {
                itemEntityList.add(
                    TemplateItemInspectScoreDto("总分", it.score)
                )
            }
        }
        return itemEntityList
    }

    // 获取模板数据
    fun getTemplateData() {
        // The chain runs on the io scheduler. doOnSuccess starts viewReport before the subscriber
        // posts itemsLiveData, so the network request begins first. Errors at any step are only
        // logged.
        add(
            Single.just(templateType)
                .map {
                    // TemplateTypeEnum.check maps the numeric templateType to an entry whose raw
                    // field is the raw resource id of the JSON template.
                    return@map TemplateTypeEnum.check(it).raw
                }
                .map {
                    return@map App.resources.openRawResource(it).use { inputStream ->
                        inputStream.bufferedReader().use { reader ->
                            reader.readText()
                        }
                    }
                }
                .map {
                    return@map processJson(it)
                }
                .map {
                    // These are the same placeholder fTypes that mapInspect fills. At this stage
                    // they get the constructor values, which the fetched report later overwrites.
                    for (item in it) {
                        if (item is TemplateItemSimpleTextDto && item.fType == -1) {
                            item.content = mentorName
                        } else if (item is TemplateItemSimpleTextDto && item.fType == -2) {
                            item.content = counseleeName
                        } else if (item is TemplateItemSimpleTextDto && item.fType == -5) {
                            item.content = time
                        }
                    }
                    return@map it
                }
                .subscribeOn(Schedulers.io())
                .doOnSuccess {
                    viewReport(it, !isDone)
                }
                .subscribe({
                    itemsLiveData.postValue(it)
                }, {
                    Log.d("Template", it.message)
                }), mDisposable
        )

    }

    /**
     * Expects a top-level JSON array of objects and keeps template order.
     */
    private fun processJson(json: String): MutableList<MultiItemEntity> {
        val items = mutableListOf<MultiItemEntity>()
        val list =
            gson.fromJson<List<Map<String, Any>>>(
                json,
                object : TypeToken<List<Map<String, Any>>>() {}.type
            )

        for (map in list) {
            // Entries without a "type" key are skipped.
            if (!map.containsKey("type")) {
                continue
            }
            // Gson stores untyped numbers as Double, hence the cast. A non-numeric "type" throws
            // ClassCastException, which ends up in getTemplateData's error log.
            val type = (map["type"] as Double).toInt()
            processMap(type, map, items)
        }
        return items
    }

    private fun processMap(
        type: Int,
        map: Map<String, Any>,
        items: MutableList<MultiItemEntity>
    ) {
        // Each map is serialised back to JSON so Gson can bind it to a typed row class. The Double
        // serializer keeps whole numbers as integers here.
        val json = gson.toJson(map)
        // Only types 1 (simple text) and 4 (title) produce rows; entries of any other type are
        // dropped without notice.
        when (type) {
            1 -> {
                val dto: TemplateItemSimpleTextDto =
                    gson.fromJson(
                        json,
                        object : TypeToken<TemplateItemSimpleTextDto>() {}.type
                    )
                items.add(dto)
            }
            4 -> {
                val dto: TemplateItemTittleDto =
                    gson.fromJson(
                        json,
                        object : TypeToken<TemplateItemTittleDto>() {}.type
                    )
                items.add(dto)
            }
        }
    }
}
