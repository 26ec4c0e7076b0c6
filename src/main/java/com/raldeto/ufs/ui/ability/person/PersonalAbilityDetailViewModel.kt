/*
 * Requests a user's skill data through an XML web-service call and exposes the result as LiveData.
 * The raw HttpState holder is private and is handed to HttpTransformerXml. Observers read
 * abilityCenterLiveData instead, which passes each state through AbilityCenterStateMapper.
 */
package com.raldeto.ufs.ui.ability.person

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.google.gson.reflect.TypeToken
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpTransformerXml
import com.raldeto.ufs.ui.ability.UserSkillData
import com.raldeto.ufs.widget.add
import com.raldeto.ufs.xml.XmlUtils

import okhttp3.MediaType
import okhttp3.RequestBody

class PersonalAbilityDetailViewModel : BaseViewModel() {

    private val mAbilityCenterLiveData = MutableLiveData<HttpState<UserSkillData>>()
    /**
     * Transformations.map only watches the source while the mapped LiveData has an active
     * observer, so each state is mapped only then.
     */
    val abilityCenterLiveData: LiveData<HttpState<UserSkillData>> = Transformations.map(mAbilityCenterLiveData, AbilityCenterStateMapper)

    var userSkillData : UserSkillData? = null

    fun abilityCenterData(userCode: String) {

        // Builds the JSON argument that createXml wraps together with the GetUserSkillData
        // operation name.
        val userCodeJson = "{\"userCode\":\"${userCode}\"}"
        val requestBodyContent = XmlUtils.createXml("GetUserSkillData", userCodeJson)
        val body = RequestBody.create(
            MediaType.parse("text/xml;charset=UTF-8"),
            requestBodyContent
        )
        // subscribe() takes no callbacks, so results arrive only through the LiveData. The
        // subscription is added to mDisposable from BaseViewModel.
        HttpApp.xmlApi.getUserSkillData(body).compose(HttpTransformerXml(mAbilityCenterLiveData, TypeToken.get(UserSkillData::class.java))).subscribe().add(mDisposable)
    }


}
