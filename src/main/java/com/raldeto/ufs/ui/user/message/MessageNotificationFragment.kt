package com.raldeto.ufs.ui.user.message

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.raldeto.ufs.LoadMoreHelper
import com.raldeto.ufs.OnLoadMoreListener
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum

private const val ARG_PARAM1 = "param1"

class MessageNotificationFragment : BaseFragment() {

    private lateinit var currentActivity: MyMessageActivity
    private lateinit var manager: LinearLayoutManager
    private lateinit var adapter: MessageNotificationAdapter
    private val data = mutableListOf<MessageNotificationDto>()
    private var param1: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        currentActivity = context as MyMessageActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message_notification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        registerViewModel()
        mLoadMoreHelper.invalidate()
    }

    private fun initView() {
        manager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = manager
        adapter = MessageNotificationAdapter(data)
        adapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.layout_empty, null))
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    private fun registerViewModel() {
        mViewModel.mMessageListLiveData.observe(this, Observer { state ->
            mLoadMoreHelper.process(state)
            if(state.state == HttpStateEnum.SUCCESS){
                val readList : MutableList<String> = mutableListOf()
                state.t?.items?.forEach {
                    if(!it.readed!!){
                        readList.add(it.id.toString())
                    }
                }
                if(readList.size > 0){
                    mViewModel.messageRead(readList)
                }
            }
        })
        mViewModel.mMessageReadLiveData.observe(this, Observer<HttpState<*>> { state ->
            checkState(state)
            if(state.state == HttpStateEnum.SUCCESS){
                if(mViewModel.position != -1){
                    data?.let {it[mViewModel.position!!].readed = true}
                    adapter.notifyDataSetChanged()
                    mViewModel.position = -1
                }
            }
        })
    }

    internal fun requestListData(page: Int) {
        mViewModel.messageList(page)
        if(page == 1){
            currentActivity.requestNotificationMsgCount()
        }
    }

    private val mViewModel : MessageNotificationViewModel by lazy {
        ViewModelProviders.of(this).get(MessageNotificationViewModel::class.java)
    }

    private val mLoadMoreHelper: LoadMoreHelper<MessageNotificationDto> by lazy {
        LoadMoreHelper<MessageNotificationDto>(
            requireView().findViewById<RecyclerView>(R.id.recycler_view),
            requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout),
            OnLoadMoreListener{ page: Int -> requestListData(page) }
        )
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            MessageNotificationFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
