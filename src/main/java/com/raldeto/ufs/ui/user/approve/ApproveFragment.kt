/*
 * Shows one of two approval lists, picked by the "IsUnApprove" argument: pending requests with
 * accept and reject buttons, or decided requests with a status label. The ApproveViewModel is
 * scoped to the host activity, so both list fragments share it. A decision posted from the pending
 * list comes back through postApproveLiveData. The pending list then removes that item by applyId,
 * and the decided list inserts it at the top. Lists load on first visibility and on
 * pull-to-refresh, and processData maps each loading, success or error state onto the refresh
 * layout and the adapter.
 */
package com.raldeto.ufs.ui.user.approve

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.TimeUtils

class ApproveFragment : BaseFragment() {

    /**
     * Scoped to the activity rather than the fragment so sibling instances see the same LiveData;
     * activity!! throws if this is first read before the fragment is attached, so it must not be
     * touched earlier than onCreate.
     */
    private val mViewModel: ApproveViewModel by lazy {
        ViewModelProviders.of(activity!!).get(ApproveViewModel::class.java)
    }

    /**
     * Falls back to true when there are no arguments or the key is absent, so a fragment created
     * without newInstance acts as the pending list.
     */
    private val isUnApprove: Boolean by lazy {
        arguments?.getBoolean("IsUnApprove", true) ?: true
    }

    private val mAdapter by lazy {
        object : BaseQuickAdapter<ApproveDto, BaseViewHolder>(R.layout.item_approve) {
            override fun convert(helper: BaseViewHolder, item: ApproveDto) {
                val dateStr = TimeUtils.format(item.startDate, "yyyy-MM-dd")
                // Rows alternate opacity: position 4 gives alpha 1 on both lumps and position 5
                // gives 0.5 on both, since the two conditions are the same test written two ways.
                helper.setAlpha(R.id.color_lump_1, if (helper.adapterPosition % 2 == 0) 1f else 0.5f)
                helper.setAlpha(R.id.color_lump_2, if (helper.adapterPosition % 2 != 0) 0.5f else 1f)
                // Throughout this class applyStatus 2 counts as approved and any other value as
                // rejected; the confirm dialog posts 2 for yes and 1 for no.
                helper.setText(
                    R.id.item_approve_already,
                    if (item.applyStatus == 2) "已通过" else "未通过"
                )
                GlideApp.with(this@ApproveFragment)
                    .load(item.face)
                    .placeholder(R.drawable.icon_user_placeholder)
                    .into(helper.getView<ImageView>(R.id.item_approve_header))
                helper.setText(R.id.item_approve_name, item.userName)
                helper.setText(R.id.item_approve_time, dateStr)

                // Stays empty when applyType is neither 0 nor 1, which leaves tv_content blank.
                var content = ""
                if (item.applyType == 1) {//课程
                    helper.setImageResource(R.id.item_approve_type, R.drawable.icon_course)
                    if ("offline" == item.programType) {
                        // The trailing part is empty in the pending list; in the decided list it
                        // states the outcome taken from applyStatus.
                        content = "该学员将于${dateStr}参加线下课[${item.programName}]${
                            if (isUnApprove) "" else {
                                if (item.applyStatus != 2) "已被你拒绝" else "已被你确认同意"
                            }
                        }"
                    } else {
                        content = "该学员将于${dateStr}参加课程[${item.programName}]${
                            if (isUnApprove) "" else {
                                if (item.applyStatus != 2) "已被你拒绝" else "已被你确认同意"
                            }
                        }"
                    }

                } else if (item.applyType == 0) {//请假
                    helper.setImageResource(R.id.item_approve_type, R.drawable.icon_leave)
                    content = "因故无法参加${dateStr}的空中课堂[${item.programName}]${
                        if (isUnApprove) {
                            ""
                        } else {
                            if (item.applyStatus != 2) {
                                "已被你拒绝"
                            } else {
                                "已被你确认同意"
                            }
                        }
                    }"
                    // reason is a string code from "0" to "3"; any other value, null included,
                    // appends nothing.
                    content += when (item.reason) {
                        "0" -> "\n原因:病假"
                        "1" -> "\n原因:与年休假冲突"
                        "2" -> "\n原因:客户会议"
                        "3" -> "\n原因:公司会议"
                        else -> ""
                    }
                }
                // This id comes from the library module's R class, not the app's.
                helper.setText(com.raldeto.ufs.lib.R.id.tv_content, content)
                // The two modes give the button group and the status label opposite visibility,
                // and only pending rows register the buttons so their taps reach
                // onItemChildClickListener.
                if (isUnApprove) {
                    helper.setGone(R.id.group_btn, true)
                    helper.setGone(R.id.item_approve_already, false)
                    helper.addOnClickListener(R.id.btn_approve_yes)
                    helper.addOnClickListener(R.id.btn_approve_no)
                } else {
                    helper.setGone(R.id.group_btn, false)
                    helper.setGone(R.id.item_approve_already, true)
                }
            }
        }.apply {
            onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
                val bean = this.data[position]
                if (view.id == R.id.btn_approve_yes || view.id == R.id.btn_approve_no) {
                    // Nothing is posted until the user confirms; "取消" just dismisses the dialog.
                    AlertDialog.Builder(context)
                        .setMessage(
                            "你确定要${if (view.id == R.id.btn_approve_yes) "同意" else "拒绝"}" +
                                    "${bean.userName}的${if (bean.applyType == 0) "请假" else "课程"}申请吗？"
                        )
                        .setPositiveButton("确认") { _: DialogInterface, _: Int ->
                            mViewModel.postApprove(
                                bean,
                                if (view.id == R.id.btn_approve_yes) 2 else 1
                            )
                        }
                        .setNegativeButton("取消", null)
                        .show()
                }
            }
            setEmptyView(
                LayoutInflater.from(
                    context
                ).inflate(R.layout.layout_empty, null)
            )
            // Load-more is marked ended up front because each request returns the whole list and
            // nothing is paged.
            this.loadMoreEnd()
        }
    }

    /**
     * Observers use the fragment, not its view, as lifecycle owner, so an update can arrive while
     * no view exists; processData relies on requireView, which throws in that case.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isUnApprove) {
            mViewModel.unApproveLiveData.observe(this) {
                processData(it)
            }
            mViewModel.postApproveLiveData.observe(this) { it1 ->
                checkState(it1)
                if (it1.state == HttpStateEnum.SUCCESS) {
                    var index = -1
                    // A linear search by applyId; if no row matches, index stays -1 and nothing is
                    // removed.
                    for ((i, a) in mAdapter.data.withIndex()) {
                        if (a.applyId == it1.t?.applyId) {
                            index = i
                            break
                        }
                    }
                    if (index >= 0) {
                        mAdapter.remove(index)
                    }
                }
            }
        } else {
            mViewModel.approvedLiveData.observe(this) {
                processData(it)
            }

            // The decided list puts the returned item at index 0 so the newest decision shows
            // first, with no check for an existing copy.
            mViewModel.postApproveLiveData.observe(this) {
                if (it.state == HttpStateEnum.SUCCESS) {
                    it.t?.let { it1 -> mAdapter.addData(0, it1) }
                }
            }
        }

    }

    /**
     * LOADING starts the refresh animation, SUCCESS stops it and replaces the whole list (a null
     * payload keeps the old rows), and ERROR stops it with the failure flag; other states are
     * ignored.
     */
    private fun processData(it: HttpState<List<ApproveDto>>) {
        when (it.state) {
            HttpStateEnum.LOADING -> {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
            }
            HttpStateEnum.SUCCESS -> {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                it.t?.let { it1 -> mAdapter.replaceData(it1) }
            }
            HttpStateEnum.ERROR -> {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    .finishRefresh(false)
            }
            else -> {
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_approve, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached here because the RecyclerView exists only after onCreateView.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        // Pull-to-refresh reloads the same list type this instance was created for.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            mViewModel.getApproveList(isUnApprove)
        }
    }


    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)
        // Only the first visibility loads automatically; later reloads come from pull-to-refresh
        // or the posted-decision updates.
        if (firstTime) {
            mViewModel.getApproveList(isUnApprove)
        }
    }

    companion object {
        /**
         * Stores the flag under the same "IsUnApprove" key that isUnApprove reads.
         */
        fun newInstance(isUnApprove: Boolean): ApproveFragment {
            val fragment = ApproveFragment()
            val bundle = Bundle()
            bundle.putBoolean("IsUnApprove", isUnApprove)
            fragment.arguments = bundle
            return fragment
        }
    }
}
