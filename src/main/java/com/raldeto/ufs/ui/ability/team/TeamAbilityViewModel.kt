/*
 * Loads filter options once and serves them from memory afterwards, then queries team data
 * filtered by the user's current selections. getSelInfo sends the user code as JSON wrapped by
 * XmlUtils.createXml, splits the parsed reply into areas (with nested sub-regions), positions and
 * categories, and posts the list chosen by index. getTeamData reads the first id of each selection
 * array, plus the second area entry as a sub-region, and lets HttpTransformerXml publish the
 * result to teamDataLiveData. Every subscription is added to mDisposable.
 */
package com.raldeto.ufs.ui.ability.team

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformerXml
import com.raldeto.ufs.ui.SimpleTagDto
import com.raldeto.ufs.ui.ability.SelinfoDto
import com.raldeto.ufs.ui.ability.TeamDataDto
import com.raldeto.ufs.widget.add
import com.raldeto.ufs.xml.XmlUtils
import okhttp3.MediaType
import okhttp3.RequestBody

class TeamAbilityViewModel : BaseViewModel() {
    private val gson: Gson = Gson()

    //缓存
    var hadGetData = false

    //数据
    var selectedCategory: Array<SimpleTagDto?>? = null
    var selectedPosition: Array<SimpleTagDto?>? = null
    var selectedArea: Array<SimpleTagDto?>? = null

    var categories: MutableList<SimpleTagDto> = mutableListOf()
    var positions: MutableList<SimpleTagDto> = mutableListOf()
    var areas: MutableList<SimpleTagDto> = mutableListOf()

    val selInfoLiveData: MutableLiveData<HttpState<Any>> = MutableLiveData()
    val areasLiveData: MutableLiveData<List<SimpleTagDto>> = MutableLiveData()
    val positionsLiveData: MutableLiveData<List<SimpleTagDto>> = MutableLiveData()
    val categoriesLiveData: MutableLiveData<List<SimpleTagDto>> = MutableLiveData()
    val teamDataLiveData: MutableLiveData<HttpState<TeamDataDto>> = MutableLiveData()


    /**
     * Index 1 posts areas, 2 positions and 3 categories; any other index only loads or refreshes
     * the cache without posting a list.
     */
    fun getSelInfo(index: Int) {
        if (hadGetData) {
            when (index) {
                1 ->
                    areasLiveData.postValue(areas)
                2 ->
                    positionsLiveData.postValue(positions)
                3 ->
                    categoriesLiveData.postValue(categories)
            }
            return
        }
        selInfoLiveData.postValue(HttpState.LOADING())
        val user = UserApp.user
        val builder = StringBuilder()
        builder.append("{\"userCode\":\"").append(user?.username ?: "gson").append("\"}")
        val json = builder.toString()
        val str = XmlUtils.createXml("GetSelInfo", json)

        val body = RequestBody.create(MediaType.parse("text/xml;charset=UTF-8"), str)

        val subscribe = HttpApp.xmlApi.getSelInfo(body)
            .compose(
                HttpTransformerXml(
                    liveData = null,
                    typeToken = object : TypeToken<SelinfoDto>() {})
            )
            .subscribe({
                // A non-success state reports an error and leaves hadGetData false.
                if (it.state != HttpStateEnum.SUCCESS) {
                    selInfoLiveData.postValue(HttpState.ERROR<Any>("网络错误"))
                    return@subscribe
                }
                hadGetData = true
                selInfoLiveData.postValue(HttpState.SUCCESS(""))
                //获取选择数据里所数据
                val selInfo = it.t?.selInfo

                //区域数据
                selInfo?.firstOrNull { it.containsKey("area") }?.get("area")?.let { areasItem ->
                    //子区域
                    val subAreasItem =
                        it.t?.selInfo?.firstOrNull { map -> map.containsKey("subRegion") }
                            ?.get("subRegion")
                    // Each top-level area receives the sub-regions whose parentId equals its id,
                    // e.g. area id 5 collects every subRegion with parentId 5; when childTags is
                    // null nothing is attached.
                    areasItem.forEach { itemData ->
                        val subs = subAreasItem?.filter { subData -> subData.parentId == itemData.id }
                        if (subs?.isNotEmpty() == true) {
                            itemData.childTags?.addAll(subs)
                        }
                    }
                    // Clearing and refilling keeps the same list instance, which is the one posted
                    // to the LiveData observers.
                    areas.clear()
                    areas.addAll(areasItem)
                }
                //asm
                val asmMap = it.t?.selInfo?.firstOrNull { it.containsKey("asm") }
                // Positions and channel categories are both read from the single selInfo map that
                // contains "asm"; a missing key leaves the previous list untouched.
                asmMap?.get("asm")?.let { it ->
                    positions.clear()
                    positions.addAll(it)
                }

                //channel 业务类型
                asmMap?.get("channel")?.let { it ->
                    categories.clear()
                    categories.addAll(it)
                }

                //更新数据
                when (index) {
                    1 ->
                        areasLiveData.postValue(areas)
                    2 ->
                        positionsLiveData.postValue(positions)
                    3 ->
                        categoriesLiveData.postValue(categories)
                }
            }, {
                selInfoLiveData.postValue(HttpState.ERROR<Any>("网络错误"))
            })
        add(subscribe, mDisposable)
    }

    fun getTeamData() {
        val user = UserApp.user
        val map = mutableMapOf<String, Any>("userCode" to (user?.username ?: ""))
        selectedArea?.let {
            if (it.isNotEmpty()) {
                // A null tag or an id of -1 is sent as 0, e.g. a selected tag with id -1 yields
                // areaId 0; a key is left out entirely when its selection array is null or too
                // short.
                map["areaId"] = it[0]?.id.let { id -> if (id != null && id != -1L) id else 0L }
            }
            // The second selected area entry supplies the sub-region id.
            if (it.size > 1) {
                map["subRegionId"] = it[1]?.id.let { id -> if (id != null && id != -1L) id else 0L }
            }
        }
        selectedPosition?.let {
            if (it.isNotEmpty()) {
                map["asmId"] = it[0]?.id.let { id -> if (id != null && id != -1L) id else 0L }
            }
        }

        selectedCategory?.let {
            if (it.isNotEmpty()) {
                map["channelId"] = it[0]?.id.let { id -> if (id != null && id != -1L) id else 0L }
            }
        }
        val json = gson.toJson(map)
        val str = XmlUtils.createXml("GetTeamData", json)

        val body = RequestBody.create(MediaType.parse("text/xml;charset=UTF-8"), str)
        val subscribe = HttpApp.xmlApi.getTeamData(body)
            .compose(HttpTransformerXml(teamDataLiveData, TypeToken.get(TeamDataDto::class.java)))
            .subscribe()
        add(subscribe, mDisposable)
    }
}
