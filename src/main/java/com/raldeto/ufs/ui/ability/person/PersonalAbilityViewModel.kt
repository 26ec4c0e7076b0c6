/*
 * Loads the current user's people list in two requests and posts each stage to listLiveData as an
 * HttpState. An XML request sends the username and returns user codes, which are reshaped into a
 * JSON string list. A second request fetches the matching AbilityPersonDto entries, which are then
 * narrowed by searchText, read only when that last step runs.
 */
package com.raldeto.ufs.ui.ability.person

import androidx.lifecycle.MutableLiveData

import com.google.gson.reflect.TypeToken
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.http.HttpTransformerXml
import com.raldeto.ufs.widget.add
import com.raldeto.ufs.xml.XmlUtils

import io.reactivex.Single

import okhttp3.MediaType
import okhttp3.RequestBody

class PersonalAbilityViewModel : BaseViewModel() {

    /**
     * Gets LOADING first, then one SUCCESS or ERROR per getUserCode call.
     */
    val listLiveData = MutableLiveData<HttpState<List<AbilityPersonDto?>?>>()
    var searchText: String? = null

    fun getUserCode() {
        // xml接口获取code
        listLiveData.postValue(HttpState.LOADING<List<AbilityPersonDto?>?>())
        val userCode = UserApp.user?.username
        val root = XmlUtils.createXml(
            "GetUserCode", """{"userCode":"$userCode"}"""
        )
        val requestBody : RequestBody =
            RequestBody.create(MediaType.parse("text/xml;charset=UTF-8"), root)

        HttpApp.xmlApi.getUserCode( requestBody )
            .map {
                // 将接口字符串包去，方便转list
                val replace = it.xmlBody.message.message.replace("\"userCode\":","")
                .replace("{","[").replace("}","]")
                // Dropping the key and swapping braces for brackets turns {"userCode":"A1"} into
                // ["A1"], the shape the List<String> TypeToken below parses.
                it.xmlBody.message.message = replace
                return@map it
            }
            .compose( HttpTransformerXml(null, object : TypeToken<List<String>>(){}))
            .flatMap<HttpState<List<AbilityPersonDto?>?>> {
                // 接着请求获取人员名称数据
                val t = it.t
                // Only a non-empty code list triggers the second request, with the codes sorted
                // first.
                if ( it.state == HttpStateEnum.SUCCESS && !t.isNullOrEmpty() ) {

                    HttpApp.api.getAbilityUser( t.sortedWith { s1, s2 -> s1?.compareTo(s2!!)!! } )
                        .compose( HttpTransformer(null) )
                }else if ( it.state == HttpStateEnum.SUCCESS && t.isNullOrEmpty()){
                    Single.just( HttpState.SUCCESS( arrayListOf() ) )
                }else{
                    // Any non-success state becomes an error, so the subscriber's error branch
                    // posts ERROR with this message.
                    Single.error( Throwable(it.msg) )
                }
            }
            .map<HttpState<List<AbilityPersonDto?>?>>{
                val list = it.t
                // A blank search passes the result through unfiltered; otherwise only items whose
                // nickName contains searchText are kept.
                if (searchText.isNullOrEmpty())
                    return@map it
                if ( it.state == HttpStateEnum.SUCCESS && list != null  ) {
                    return@map HttpState.SUCCESS( list.filter {
                            item->
                        item?.nickName?.contains(searchText ?: "搜索内容不能为空") == true
                    } )
                }
                it
            }
            .subscribe({
                listLiveData.postValue( it )
            },{
                // Uses a fixed text when the throwable has no message.
                listLiveData.postValue( HttpState.ERROR( it.message?:"网络异常") )
            })
            .add(mDisposable)

    }
}
