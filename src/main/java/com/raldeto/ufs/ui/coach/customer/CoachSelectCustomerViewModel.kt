/*
 * Keeps the customers of one member under one coach plan, filters them locally, and submits a
 * draft report built from the selected customers. getCustomer publishes the request state through
 * customerLiveData and, on success, refills the customerList cache. search then re-posts the full
 * cache or a filtered copy to the same LiveData without calling the network. Callers add
 * selections to customerDtoSet, and saveInfo turns each selection into report entries; every
 * subscription is added to mDisposable.
 */
package com.raldeto.ufs.ui.coach.customer

import androidx.lifecycle.MutableLiveData

import com.raldeto.ufs.base.BaseViewModel
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.ui.coach.CoachPlanDto
import com.raldeto.ufs.ui.coach.template.ReportInspectCommitAssessesDto
import com.raldeto.ufs.ui.coach.template.ReportInspectCommitDto
import com.raldeto.ufs.ui.coach.template.ReportInspectCommitInfoDto
import com.raldeto.ufs.widget.add

class CoachSelectCustomerViewModel(val coachPlanDto: CoachPlanDto, val memberDto: MemberDto) : BaseViewModel() {

    val customerLiveData = MutableLiveData<HttpState<List<CustomerDto>>>()
    val commitLiveData = MutableLiveData<HttpState<Any>>()
    /**
     * This cache is what search filters, and it stays empty until the first successful fetch.
     */
    val customerList = mutableListOf<CustomerDto>()

    /**
     * Entries that are equal are stored only once, and iteration follows insertion order.
     */
    val customerDtoSet = mutableSetOf<CustomerDto>()

    fun getCustomer() {
        HttpApp.api.getCoachCustomer(memberDto.sRCode)
                .compose(HttpTransformer(customerLiveData))
                .doOnSuccess {
                    // Other states leave the earlier cache as it is. A successful response with a
                    // null body still clears the cache.
                    if (it.state == HttpStateEnum.SUCCESS) {
                        customerList.clear()
                        it.t?.let { list ->
                            customerList.addAll(list)
                        }
                    }
                }
                .subscribe()
                .add(mDisposable)
    }

    fun search(searchText: String?) {
        if (searchText.isNullOrEmpty()) {
            customerLiveData.postValue(HttpState.SUCCESS(customerList))
        } else {
            // The match is case-sensitive, so "Li" finds "Lin" but not "lin".
            customerLiveData.postValue(HttpState.SUCCESS(customerList.filter { it.clientName.contains(searchText) }))
        }
    }

    fun saveInfo() {
        val dto = ReportInspectCommitDto(
                memberName = memberDto.players,
                counseleeLogin = memberDto.sRCode,
                pmId = coachPlanDto.id,
                inspectInfoList = mutableListOf()
        )
        // Each customer gets five cusInspect entries with codes 1 to 5: visit date, name, address,
        // linkman and contact. It also gets one saleInfo entry with code 6 per SKU, so two SKUs
        // give two entries.
        customerDtoSet.forEach {
            val m = ReportInspectCommitInfoDto(
                    cusInspect = mutableListOf(),
                    saleInfo = mutableListOf()
            )
            m.cusInspect.add(ReportInspectCommitAssessesDto(it.clientCode, it.clientName, 1, it.visitDate))
            m.cusInspect.add(ReportInspectCommitAssessesDto(it.clientCode, it.clientName, 2, it.clientName))
            m.cusInspect.add(ReportInspectCommitAssessesDto(it.clientCode, it.clientName, 3, it.address))
            m.cusInspect.add(ReportInspectCommitAssessesDto(it.clientCode, it.clientName, 4, it.linkman))
            m.cusInspect.add(ReportInspectCommitAssessesDto(it.clientCode, it.clientName, 5, it.contact))
            it.skuList?.forEach {sku->
                m.saleInfo.add(ReportInspectCommitAssessesDto(it.clientCode, it.clientName, 6, sku))
            }
            dto.inspectInfoList.add(m)
        }
        // An empty selection still submits a report with an empty inspectInfoList.
        HttpApp.api.draftCoachReport(dto)
                .compose(HttpTransformer(commitLiveData))
                .subscribe()
                .add(mDisposable)
    }

}
