/*
 * Loads the user's skill data from an XML API and exposes it as LiveData of request states.
 * abilityCenterData posts the request and passes mAbilityCenterLiveData to HttpTransformerXml, and
 * abilityCenterLiveData maps each state from that source, sorting gapData on success.
 * userSkillData is written by the fragment, not here.
 */
package com.raldeto.ufs.ui.ability

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.google.gson.reflect.TypeToken
import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformerXml
import com.raldeto.ufs.widget.add
import com.raldeto.ufs.xml.XmlUtils

import okhttp3.MediaType
import okhttp3.RequestBody

class AbilityCenterViewModel : BaseViewModel() {

    var userSkillData: UserSkillData? = null

    private val mAbilityCenterLiveData = MutableLiveData<HttpState<UserSkillData>>()

    val abilityCenterLiveData = Transformations.map(mAbilityCenterLiveData) {
        if (it.state == HttpStateEnum.SUCCESS) {
            it.t?.apply {
                // Sorts in place by highValue minus lowValue, largest first, each scaled by 100
                // and truncated: high 0.75/low 0.25 gives 50, high 0.5/low 0.25 gives 25, so the
                // first comes ahead. Missing values count as 0, and the same state object is
                // passed on.
                gapData = it.t?.gapData?.sortedWith(Comparator { g1, g2 ->
                    val g1MinValue = ((g1.highValue?.toFloat() ?: 0f) * 100).toInt()
                    val g1MaxValue = ((g1.lowValue?.toFloat() ?: 0f) * 100).toInt()

                    val g2MinValue = ((g2.highValue?.toFloat() ?: 0f) * 100).toInt()
                    val g2MaxValue = ((g2.lowValue?.toFloat() ?: 0f) * 100).toInt()

                    g2MinValue - g2MaxValue - (g1MinValue - g1MaxValue)
                })?.toMutableList()
            }
        }
        it
    }


    fun abilityCenterData(userCode: String) {

        // The payload is a JSON object carrying userCode, wrapped in an XML envelope named
        // GetUserSkillData.
        val xml = XmlUtils.createXml("GetUserSkillData", "{\"userCode\":\"$userCode\"}")
        val body = RequestBody.create(MediaType.parse("text/xml;charset=UTF-8"), xml)
        HttpApp.xmlApi.getUserSkillData(body)
                .compose(HttpTransformerXml(mAbilityCenterLiveData, TypeToken.get(UserSkillData::class.java)))
                .subscribe()
                .add(mDisposable)
    }


}
