/*
 * Builds a coaching report form from a raw JSON template resource chosen by template type, then
 * merges in a saved report or draft loaded from the server. getTemplateData reads and parses the
 * resource on an IO thread, processJson and processMap turn each JSON object into an item DTO by
 * its numeric "type", header fields are filled, and the list is posted to itemsLiveData. It then
 * calls viewReport, which fills the same item objects with saved answers, filters them and posts
 * them to viewLiveData. commitReport and draftReport send a finished form and report through
 * commitLiveData. The shared gson parses the template and re-serializes it, and templateId can be
 * replaced by the id the server returns.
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
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.BaseResult
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpCodeEnum
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.ui.coach.template.itemdto.BaseTemplateItemDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemDialogueDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemDsrInputScoreDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInputScoreDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInputTextDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInputTextScoreDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemInputTextThreeDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemKaInputScoreDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemKaInputScoreTextDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemKaInputTextTwoDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemScoreDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemSimpleInputDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemSimpleTextDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemTeaFohInputTextScoreDto
import com.raldeto.ufs.ui.coach.template.itemdto.TemplateItemTittleDto
import com.raldeto.ufs.widget.add
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * planId and templateId use -1 to mean "no value" and are sent to the server as null. isDone
 * chooses the mode: when false the draft is loaded and every item is kept, and when true the final
 * report is loaded and unanswered items are dropped.
 */
class CoachTemplateFormViewModel(val planId: Long, var templateId: Long, val templateType: Long,
                                 val mentorName: String, val counseleeName: String, val time: String,
                                 val isDone: Boolean = false): BaseViewModel() {
    // Whole-number doubles are serialized without a fractional part
    private var gson: Gson = GsonBuilder()
        .registerTypeAdapter(Double::class.javaObjectType, JsonSerializer<Double> { src, _, _ ->
            val value = src.toLong()
            // toLong truncates, and compareTo tells whether anything was lost, for example 3.0
            // becomes 3 and compares equal so it is written as 3, while 2.5 becomes 2, differs,
            // and stays 2.5. This matters because processMap re-serializes maps whose numbers Gson
            // read back as Double.
            if (src.compareTo(value) == 0)
                JsonPrimitive(value)
            else JsonPrimitive(src)
        }).create()

    /**
     * Holds the template items after the header fill but before the server merge, set with
     * postValue because it is written from an IO thread.
     */
    val itemsLiveData : MutableLiveData<List<MultiItemEntity>> = MutableLiveData()
    /**
     * Shared by commitReport and draftReport, so a state seen here does not by itself tell which
     * of the two calls produced it.
     */
    val commitLiveData : MutableLiveData<HttpState<Any>> = MutableLiveData()
    /**
     * Receives the merged and filtered list from viewReport, or an empty list with the server's
     * error code and message.
     */
    val viewLiveData : MutableLiveData<HttpState<List<MultiItemEntity>>> = MutableLiveData()

    /**
     * The subscription is added to mDisposable, like every other request in this class.
     */
    fun commitReport(reportCommitDto: ReportFormCommitDto) {
        HttpApp.api.commitCoachReport(reportCommitDto)
            .compose(HttpTransformer(commitLiveData))
            .subscribe()
            .add(this.mDisposable)
    }

    fun draftReport(reportCommitDto: ReportFormCommitDto) {
        HttpApp.api.draftCoachReport(reportCommitDto)
            .compose(HttpTransformer(commitLiveData))
            .subscribe()
            .add(this.mDisposable)
    }

    /**
     * Only getTemplateData calls this, with isDraft set to !isDone. The items are edited in place
     * and the same instances are returned, so the objects already posted to itemsLiveData change
     * too.
     */
    private fun viewReport(itemEntityList: List<MultiItemEntity>, isDraft: Boolean = false) {
        (if (isDraft)
            HttpApp.api.viewCoachDraftReport(if (planId == -1L) null else planId, if (templateId == -1L) null else templateId)
        else HttpApp.api.viewCoachReport(if (planId == -1L) null else planId, if (templateId == -1L) null else templateId))
            .doOnSuccess { httpResult ->
                if (HttpCodeEnum.isSuccess(httpResult.errorCode)) {
                    // On success the server's report id replaces templateId, which may have been
                    // -1 before.
                    templateId = httpResult.data.id
                }
            }
            .map { httpResult1 ->
                if (HttpCodeEnum.isSuccess(httpResult1.errorCode)) {
                    // Negative fType values mark header fields: -3 lmName, -4 customer, -5 fDate,
                    // -6 city and -7 route, which may sit in either input class. Each is
                    // overwritten only when the server value is non-empty or positive, so
                    // otherwise the value set in getTemplateData, such as the time for -5, stays.
                    val itemEntities = itemEntityList.map { it: MultiItemEntity ->
                        if (it is TemplateItemSimpleInputDto && it.fType == -3 && !httpResult1.data.lmName.isNullOrEmpty())
                            it.inputContent = httpResult1.data.lmName
                        if (it is TemplateItemInputTextDto && it.fType == -4 && !httpResult1.data.customer.isNullOrEmpty())
                            it.inputContent = httpResult1.data.customer
                        // A date of 0 or below keeps the time passed in from the constructor, and
                        // a positive one is shown in the form "yyyy-MM-dd".
                        if (it is TemplateItemSimpleTextDto && it.fType == -5 && httpResult1.data.fDate > 0)
                            it.content = TimeUtils.format(httpResult1.data.fDate, "yyyy-MM-dd")
                        if (it is TemplateItemSimpleInputDto && it.fType == -6 && !httpResult1.data.city.isNullOrEmpty())
                            it.inputContent = httpResult1.data.city
                        if (it is TemplateItemSimpleInputDto && it.fType == -7 && !httpResult1.data.route.isNullOrEmpty())
                            it.inputContent = httpResult1.data.route
                        if (it is TemplateItemInputTextDto && it.fType == -7 && !httpResult1.data.route.isNullOrEmpty())
                            it.inputContent = httpResult1.data.route
                        // Takes the first assessment whose fType equals the item's, and only
                        // BaseTemplateItemDto items can match. Because this runs after the header
                        // fill, a matching assessment overrides a header value even when its
                        // content1 is null.
                        val result = httpResult1.data.assesses?.find { assess ->
                            it is BaseTemplateItemDto && assess.fType == it.fType
                        }
                        // Each branch copies content1 to content3 into text fields and score into
                        // score fields according to the item class, and every branch also copies
                        // the assessment id. The checks are separate ifs, not else-ifs.
                        if (result != null) {
                            if (it is TemplateItemSimpleInputDto) {
                                it.inputContent = result.content1
                                it.id = result.id
                            }
                            if (it is TemplateItemInputTextDto) {
                                it.inputContent = result.content1
                                it.id = result.id
                            }
                            if (it is TemplateItemInputScoreDto) {
                                it.score = result.score
                                it.id = result.id
                            }
                            if (it is TemplateItemInputTextScoreDto) {
                                it.inputContent1 = result.content1
                                it.inputContent2 = result.content2
                                it.score = result.score
                                it.id = result.id
                            }
                            if (it is TemplateItemDsrInputScoreDto) {
                                it.score = result.score
                                it.id = result.id
                            }
                            if (it is TemplateItemInputTextThreeDto) {
                                it.inputContent1 = result.content1
                                it.inputContent2 = result.content2
                                it.inputContent3 = result.content3
                                it.id = result.id
                            }
                            if (it is TemplateItemTeaFohInputTextScoreDto) {
                                it.inputContent1 = result.content1
                                it.score = result.score
                                it.id = result.id
                            }
                            if (it is TemplateItemKaInputScoreTextDto) {
                                it.score = result.score
                                it.inputContent = result.content1
                                it.id = result.id
                            }
                            if (it is TemplateItemKaInputTextTwoDto) {
                                it.inputContent1 = result.content1
                                it.inputContent2 = result.content2
                                it.id = result.id
                            }
                            if (it is TemplateItemKaInputScoreDto) {
                                it.score = result.score
                                it.id = result.id
                            }
                            if (it is TemplateItemDialogueDto) {
                                it.inputContent = result.content1
                                it.id = result.id
                            }
                        }
                        it
                    }.toMutableList()
                    // Drafts keep every item. For a final report, an item with several answer
                    // fields survives if any one of them is filled. For example, a
                    // TemplateItemInputTextScoreDto with blank texts but a score of "4" is kept.
                    // Classes not listed, such as titles and plain text, pass this step.
                    var result = if (isDraft) itemEntities else itemEntities.filter { item ->
                        when (item) {
                            is TemplateItemSimpleInputDto -> !item.inputContent.isNullOrEmpty()
                            is TemplateItemInputTextDto -> !item.inputContent.isNullOrEmpty()
                            is TemplateItemInputScoreDto -> !item.score.isNullOrEmpty()
                            is TemplateItemInputTextScoreDto -> !(item.inputContent1.isNullOrEmpty() && item.inputContent2.isNullOrEmpty() && item.score.isNullOrEmpty())
                            is TemplateItemDsrInputScoreDto -> !item.score.isNullOrEmpty()
                            is TemplateItemInputTextThreeDto ->
                                !(item.inputContent1.isNullOrEmpty() && item.inputContent2.isNullOrEmpty() && item.inputContent3.isNullOrEmpty())
                            is TemplateItemTeaFohInputTextScoreDto -> !(item.inputContent1.isNullOrEmpty() && item.score.isNullOrEmpty())
                            is TemplateItemKaInputScoreTextDto -> !(item.score.isNullOrEmpty() && item.inputContent.isNullOrEmpty())
                            is TemplateItemKaInputTextTwoDto -> !(item.inputContent1.isNullOrEmpty() && item.inputContent2.isNullOrEmpty())
                            is TemplateItemKaInputScoreDto -> !item.score.isNullOrEmpty()
                            else -> true
                        }
                    }.toMutableList()
                    // Keeps a title only if some remaining item's fType is in the title's fTypes,
                    // so a section with no answers loses its heading. The lambda reads result
                    // before reassignment, since the filter finishes before the new list is
                    // stored.
                    if (!isDraft) result = result.filter { it1 ->
                        if (it1 is TemplateItemTittleDto) {
                            result.any { item ->
                                item is BaseTemplateItemDto && it1.fTypes.contains(item.fType)
                            }
                        } else true
                    }.toMutableList()
                    // The average row is added only for a finished report whose type is none of
                    // the five listed. A null or empty server average is shown as "0".
                    if (isDone && templateType != TemplateTypeEnum.HIGH_COACH.templateType
                        && templateType != TemplateTypeEnum.DIALOGUE_OFFLINE.templateType
                        && templateType != TemplateTypeEnum.DIALOGUE_ONLINE.templateType
                        && templateType != TemplateTypeEnum.MENTOR_OFFLINE.templateType
                        && templateType != TemplateTypeEnum.MENTOR_ONLINE.templateType) {
                        val average = if (httpResult1.data.average.isNullOrEmpty()) "0" else httpResult1.data.average!!
                        result.add(TemplateItemScoreDto("本次辅导平均分", average))
                    }
                    // Keeps the server's code and message so the observer of viewLiveData can
                    // decide success from them.
                    return@map BaseResult<List<MultiItemEntity>>(httpResult1.errorCode, httpResult1.errorMsg, result)
                } else {
                    // On failure the same code and message are forwarded with an empty list
                    // instead of the template items.
                    return@map BaseResult<List<MultiItemEntity>>(httpResult1.errorCode, httpResult1.errorMsg, ArrayList())
                }
            }
            .compose(HttpTransformer(viewLiveData))
            .subscribe()
            .add(this.mDisposable)
    }

    /**
     * Must run first, because it produces the items that viewReport fills. Reading and parsing run
     * on Schedulers.io(). Any error, such as an unreadable resource or bad JSON, is only logged:
     * nothing is posted, and viewReport is not called.
     */
    fun getTemplateData() {
        Single.just(templateType)
            .map {
                // Maps the numeric template type to the raw resource id of its JSON template
                // through TemplateTypeEnum.check.
                TemplateTypeEnum.check(it).raw
            }
            .map {
                // use closes the reader even if readText throws.
                App.resources.openRawResource(it).bufferedReader().use {
                    it.readText()
                }
            }
            .map { processJson(it) }
            .map { list ->
                for (item in list) {
                    // Header text items get constructor values: -1 the mentor name, -2 the
                    // counselee name and -5 the time. viewReport can later replace -5 with the
                    // server date.
                    if (item is TemplateItemSimpleTextDto) {
                        if (item.fType == -1) {
                            item.content = mentorName
                        }
                        if (item.fType == -2) {
                            item.content = counseleeName
                        }
                        if (item.fType == -5) {
                            item.content = time
                        }
                    }
                }
                // The same list instance is returned after the header values are set, not a copy.
                list
            }
            .subscribeOn(Schedulers.io())
            .subscribe({ list ->
                itemsLiveData.postValue(list)
                // This is the only place viewReport is started.
                viewReport(list, !isDone)
            }
                ,{ e ->
                    Log.d("Template", e.message)
                })
            .add(this.mDisposable)
    }

    /**
     * Parses the template as a list of generic maps and converts each one in file order. An object
     * without a "type" key adds nothing.
     */
    private fun processJson(json: String): List<MultiItemEntity> {
        val itemEntities = ArrayList<MultiItemEntity>()
        // Reading into Map<String, Any> makes Gson store JSON numbers as Double, which is why
        // "type" is cast to Double.
        val result = gson.fromJson<List<Map<String, Any>>>(
            json,
            object : TypeToken<List<Map<String, Any>>>() {}.type
        )
        for (item in result) {
            if (item.containsKey("type")) {
                // toInt truncates, so a type of 2.0 selects case 2.
                processMap((item["type"] as Double).toInt(), item, itemEntities)
            }
        }
        return itemEntities
    }

    /**
     * Turns one template object into the DTO class for its type by writing the map back to JSON
     * and reading it as that class. Types with no branch here, such as 9 to 14 or above 19, add
     * nothing to the form.
     */
    private fun processMap(type: Int, map: Map<String, Any>, items: MutableList<MultiItemEntity>) {
        // The Double serializer on gson writes whole numbers without ".0" here, so integer fields
        // such as fType get plain integer text.
        val json = gson.toJson(map)
        when (type) {
            // Type 1 is read text, and headers -1, -2 and -5 are filled into it later.
            1 -> {
                items.add(gson
                    .fromJson<TemplateItemSimpleTextDto>(
                        json,
                        object : TypeToken<TemplateItemSimpleTextDto>() {}.type
                    ))
            }

            // Type 2 is a single input, and headers -3, -6 and -7 can be filled into it.
            2 -> {
                items.add(gson
                    .fromJson<TemplateItemSimpleInputDto>(
                        json,
                        object : TypeToken<TemplateItemSimpleInputDto>() {}.type
                    ))
            }
            // Type 3 is a text input, and headers -4 and -7 can be filled into it.
            3 -> {
                items.add(gson
                    .fromJson<TemplateItemInputTextDto>(
                        json,
                        object : TypeToken<TemplateItemInputTextDto>() {}.type
                    ))
            }
            // Type 4 is a section title whose fTypes list decides in viewReport whether it is
            // shown.
            4 -> {
                items.add(gson
                    .fromJson<TemplateItemTittleDto>(
                        json,
                        object : TypeToken<TemplateItemTittleDto>() {}.type
                    ))
            }
            // Types 5 to 8 are the score and multi-field inputs that viewReport fills from
            // assessment score and content fields.
            5 -> {
                items.add(gson
                    .fromJson<TemplateItemInputScoreDto>(
                        json,
                        object : TypeToken<TemplateItemInputScoreDto>() {}.type
                    ))
            }
            6 -> {
                items.add(gson
                    .fromJson<TemplateItemInputTextScoreDto>(
                        json,
                        object : TypeToken<TemplateItemInputTextScoreDto>() {}.type
                    ))
            }
            7 -> {
                items.add(gson
                    .fromJson<TemplateItemDsrInputScoreDto>(
                        json,
                        object : TypeToken<TemplateItemDsrInputScoreDto>() {}.type
                    ))
            }
            8 -> {
                items.add(gson
                    .fromJson<TemplateItemInputTextThreeDto>(
                        json,
                        object : TypeToken<TemplateItemInputTextThreeDto>() {}.type
                    ))
            }
            // Types 15 to 18 are the remaining score and text variants handled in viewReport.
            15 -> {
                items.add(gson
                    .fromJson<TemplateItemTeaFohInputTextScoreDto>(
                        json,
                        object : TypeToken<TemplateItemTeaFohInputTextScoreDto>() {}.type
                    ))
            }
            16 -> {
                items.add(gson
                    .fromJson<TemplateItemKaInputScoreTextDto>(
                        json,
                        object : TypeToken<TemplateItemKaInputScoreTextDto>() {}.type
                    ))
            }
            17 -> {
                items.add(gson
                    .fromJson<TemplateItemKaInputTextTwoDto>(
                        json,
                        object : TypeToken<TemplateItemKaInputTextTwoDto>() {}.type
                    ))
            }
            18 -> {
                items.add(gson
                    .fromJson<TemplateItemKaInputScoreDto>(
                        json,
                        object : TypeToken<TemplateItemKaInputScoreDto>() {}.type
                    ))
            }
            // Type 19 is a dialogue item, filled from an assessment's content1 only.
            19 -> {
                items.add(gson
                    .fromJson<TemplateItemDialogueDto>(
                        json,
                        object : TypeToken<TemplateItemDialogueDto>() {}.type
                    ))
            }
        }
    }
}
