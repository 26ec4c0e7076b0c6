/*
 * Lists personal ability entries in a RecyclerView and opens a detail screen when one is tapped.
 * PersonalAbilityViewModel does the loading. The fragment calls getUserCode the first time it
 * becomes visible, and again on each search after it stores the search text. Results arrive
 * through listLiveData, which is observed from onViewCreated. Each successful result replaces the
 * adapter's data.
 */
package com.raldeto.ufs.ui.ability.person

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.search.SearchHistoryInterface

class PersonalAbilityFragment : BaseFragment(), SearchHistoryInterface {
    /**
     * Created lazily, because ViewModelProviders needs the fragment to be attached first.
     */
    private val mViewModel: PersonalAbilityViewModel by lazy {
        ViewModelProviders.of(this).get(PersonalAbilityViewModel::class.java)
    }

    /**
     * Built on first use in onViewCreated, when context is available. The inflated empty view
     * appears while the adapter holds no data.
     */
    private val mAdapter: AbilityCenterAdapter by lazy {
        val adapter = AbilityCenterAdapter()
        // The lambda's adapter parameter shadows the outer one. Each tapped item is cast to
        // AbilityPersonDto.
        adapter.setOnItemClickListener { adapter, _, position ->
            PersonalAbilityDetailActivity.start(context, adapter.data[position] as AbilityPersonDto)
        }
        adapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.layout_empty, null))
        adapter
    }

    companion object {
        val TAG: String? = PersonalAbilityFragment::class.simpleName
        fun newInstance(): PersonalAbilityFragment {
            val fragment = PersonalAbilityFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ability_personal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // checkState gets every state, whether or not it succeeded. Only SUCCESS touches the list.
        mViewModel.listLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                // mapNotNull drops null entries. A null list skips replaceData, so the adapter
                // keeps its current data.
                it.t?.mapNotNull { dto -> dto }?.toMutableList()?.run {
                    mAdapter.replaceData(this)
                }
            }
        })
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = mAdapter
    }

    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)
        // Loading waits until the fragment is first shown. Later visibility changes don't reload.
        if (visible && firstTime) {
            mViewModel.getUserCode()
        }
    }

    override fun doSearchData(searchText: String) {
        // The search text is stored before getUserCode is called, so it is already in place when
        // loading starts.
        mViewModel.searchText = searchText
        mViewModel.getUserCode()
    }

}
