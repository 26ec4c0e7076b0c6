/*
 * Shows a bottom sheet with a titled list of items of any type and passes the tapped item to a
 * callback supplied by the caller. The caller gets an instance from newInstance and calls show,
 * which stores the list, title and callback in fields. The view lifecycle that follows reads those
 * fields: onViewCreated binds the title and onResume loads the list into the adapter. The adapter
 * checks each item's runtime type to decide how to render it, and a tap runs the callback and
 * closes the sheet.
 */
package com.raldeto.ufs.ui.coach

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.base.HeightBottomSheetDialogFragment
import com.raldeto.ufs.ui.coach.template.CoachTemplateTypeDto
import com.raldeto.ufs.widget.SpaceItemDecoration

class TypeListDialogFragment<T> : HeightBottomSheetDialogFragment() {
    /**
     * The adapter is lazy, so it is built once per fragment instance and outlives view recreation.
     * For items that are none of the three types checked below, convert sets no text.
     */
    val mAdapter by lazy {
        object : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_coach_type_list_item, ArrayList<T>()) {
            override fun convert(helper: BaseViewHolder, item: T) {
                if (item is CoachPlanTypeDto) {
                    // The remark is appended with no separator, so the name "Walk" with the remark
                    // "(2h)" shows "Walk(2h)". A null or empty remark adds nothing.
                    helper.setText(R.id.tv_name, "${item.name}${if (item.remark.isNullOrEmpty()) "" else item.remark}")
                    // The type icon is shown for the eleven plan types listed. For any other id it
                    // is made invisible but still takes up its space.
                    helper.setVisible(R.id.iv_type, item.id == CoachPlanTypeEnum.SUPER_COACH.planType
                            || item.id == CoachPlanTypeEnum.SUPER_COACH_ONLINE.planType
                            || item.id == CoachPlanTypeEnum.COACH.planType
                            || item.id == CoachPlanTypeEnum.COACH_DSR.planType
                            || item.id == CoachPlanTypeEnum.HIGH_COACH.planType
                            || item.id == CoachPlanTypeEnum.INSPECT.planType
                            || item.id == CoachPlanTypeEnum.AGILE_MENTOR.planType
                            || item.id == CoachPlanTypeEnum.KEY_DIALOGUE.planType
                            || item.id == CoachPlanTypeEnum.COACH_ONLINE.planType
                            || item.id == CoachPlanTypeEnum.AGILE_MENTOR_ONLINE.planType
                            || item.id == CoachPlanTypeEnum.KEY_DIALOGUE_ONLINE.planType
                    )
                } else if (item is CoachTemplateTypeDto) {
                    helper.setText(R.id.tv_name, item.name)
                    // Passing false to setGone removes the icon from the layout entirely, unlike
                    // the invisible case above.
                    helper.setGone(R.id.iv_type, false)
                } else if (item is String) {
                    helper.setText(R.id.tv_name, item)
                    helper.setGone(R.id.iv_type, false)
                }
            }
        }
    }

    private val mList = ArrayList<T>()
    private var mSelected: ((T) -> Unit)? = null

    private var title = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_coach_type_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        view.findViewById<TextView?>(R.id.tv_title)?.text = title
        // If no callback is set, a tap is ignored and the sheet stays open. Otherwise the callback
        // receives the item before dismiss closes the sheet.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            mSelected?.let {
                it.invoke(adapter.data[position] as T)
                dismiss()
            }
        }

        view.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(SpaceItemDecoration(requireContext(), 1f))
    }

    override fun onResume() {
        super.onResume()
        // The rows are reloaded from mList each time the sheet resumes. show fills mList only
        // after calling super.show, and this works because the fragment transaction runs later,
        // not inside that call.
        mAdapter.replaceData(mList)
    }

    fun show(title: String, manager: FragmentManager, list: List<T>, selected: (T) -> Unit) {
        super.show(manager, tag)
        mList.clear()
        mList.addAll(list)
        this.title = title;
        this.mSelected = selected
    }

    companion object {
        val TAG = TypeListDialogFragment::class.java.simpleName

        fun <T> newInstance(): TypeListDialogFragment<T> {
            return TypeListDialogFragment<T>().apply {
                arguments = Bundle()
            }
        }
    }
}
