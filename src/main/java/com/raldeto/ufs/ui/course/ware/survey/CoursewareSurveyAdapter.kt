/*
 * Renders a survey as a list in which each row's itemType picks a layout: choice questions (0, 1),
 * a mark scale (2), free text (3), a date (4) or a section title (5). Each question keeps its
 * answers as strings in its checkedSet. A click, a date pick or the text holder's callback writes
 * into that set and then hands the whole data list to record. When isCheck is true, no listeners
 * are attached, the text field is disabled and the text holder does not report, so answers are
 * shown read-only. Nested lists keep their adapter across binds and only get new data and
 * callbacks.
 */
package com.raldeto.ufs.ui.course.ware.survey

import android.graphics.Rect
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.tools.DisplayUtil
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.widget.DatePickerBottomSheetDialog

/**
 * record always receives the adapter's full data list after a change, not only the question that
 * changed.
 */
class CoursewareSurveyAdapter(
    val courseTypeEnum: CourseTypeEnum, val record: (List<SurveyQuestionDto>) -> Unit,
    val isCheck: Boolean = false
) :
    BaseMultiItemQuickAdapter<SurveyQuestionDto, BaseViewHolder>(arrayListOf()) {
    /**
     * Pixel sizes for remarkItemDecoration: dp60 is the width allowed per mark option and dp32 is
     * the end padding, split equally between the two ends.
     */
    private val dp32 by lazy { DisplayUtil.dip2px(mContext, 32f) }
    private val dp60 by lazy { DisplayUtil.dip2px(mContext, 60f) }

    init {
        // Types 0 and 1 share one layout; convert tells single from multiple choice by the enum
        // from quesObj.type, not by itemType.
        addItemType(0, R.layout.item_courseware_survey_single_multiple)
        addItemType(1, R.layout.item_courseware_survey_single_multiple)
        addItemType(2, R.layout.item_courseware_survey_mark)
        addItemType(3, R.layout.item_courseware_survey_subjective)
        addItemType(4, R.layout.item_courseware_survey_data)
        addItemType(5, R.layout.item_courseware_survey_title)
    }

    /**
     * Type 3 rows need ItemViewHolder_3 because convert casts helper to it, so this override and
     * case 3 must change together; its callback reports data unless isCheck.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return if (viewType == 3) {
            val view = getItemView(R.layout.item_courseware_survey_subjective, parent)
            ItemViewHolder_3(view) {
                if (!isCheck) {
                    record.invoke(data)
                }
            }
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun convert(helper: BaseViewHolder, item: SurveyQuestionDto) {
        val typeEnum = SurveyQuestionTypeEnum.check(item.quesObj.type)
        // Gives a title such as "3.content"; title rows (type 5) later overwrite it with the
        // content alone.
        helper.setText(R.id.tv_title, "${item.quesObj.orderIdx}.${item.quesObj.content}")
        when (item.itemType) {
            0,
            1 -> {
                val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
                // The nested adapter is created once per row view and reused when the row is
                // recycled, so typeEnum, checkFun and the click listener are set again on every
                // bind to point at the current item.
                if (null == recyclerView.adapter) {
                    recyclerView.adapter = CouresewareSurveyItemAdapter(courseTypeEnum)
                    recyclerView.isNestedScrollingEnabled = false
                }
                val adapter = (recyclerView.adapter as CouresewareSurveyItemAdapter)
                adapter.typeEnum = typeEnum
                // An option shows as selected when its answer id, as a string, is in checkedSet; a
                // null set means nothing is selected.
                adapter.checkFun = {
                    item.checkedSet?.contains("${it}") ?: false
                }
                // Choice and mark rows require non-null options, or the !! throws.
                adapter.replaceData(item.options!!)
                if (!isCheck) {
                    adapter.setOnItemClickListener { adapter, view, position ->
                        val itemOptions = adapter.getItem(position) as SurveyQuestionOptionsDto
                        val code = "${itemOptions.answerObj!!.answerId}"
                        // Single choice keeps one code: with {"4"}, clicking 7 gives {"7"}.
                        // Multiple choice toggles: clicking 4 gives {}, clicking 7 gives
                        // {"4","7"}.
                        if (typeEnum == SurveyQuestionTypeEnum.SINGLE) {
                            item.checkedSet?.clear()
                            item.checkedSet?.add(code)
                        } else {
                            if (item.checkedSet?.contains(code) == true) {
                                item.checkedSet?.remove(code)
                            } else {
                                item.checkedSet?.add(code)
                            }
                        }
                        // Redraws every option so checkFun is checked again against the updated
                        // set.
                        adapter.notifyDataSetChanged()
                        record.invoke(data)
                    }
                }
            }
            2 -> {
                helper.setText(R.id.tv_min_mark, item.quesObj.remark)
                helper.setText(R.id.tv_max_mark, item.quesObj.description)
                val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
                if (null == recyclerView.adapter) {
                    recyclerView.adapter = CouresewareSurveyRemarkAdapter()
                    recyclerView.addItemDecoration(remarkItemDecoration)
                    recyclerView.isNestedScrollingEnabled = false
                }
                val adapter = recyclerView.adapter as CouresewareSurveyRemarkAdapter
                adapter.checkFun = {
                    item.checkedSet?.contains("${it}") ?: false
                }
                adapter.replaceData(item.options!!)
                // This local data shadows the outer adapter's data, so the click listener below
                // qualifies its reference with this@CoursewareSurveyAdapter.
                val data = adapter.data
                // tv_desc shows the content of the first option whose answer id is in checkedSet,
                // or an empty string if none is.
                val s = data.find {
                    item.checkedSet?.contains("${it?.answerObj!!.answerId}") == true
                }?.answerObj?.content ?: ""
                helper.setText(R.id.tv_desc, s)
                if (!isCheck) {
                    adapter.setOnItemClickListener { adapter, _, position ->
                        val itemOptions = adapter.getItem(position) as SurveyQuestionOptionsDto
                        helper.setText(R.id.tv_desc, itemOptions.answerObj!!.content)
                        val code = "${itemOptions.answerObj!!.answerId}"
                        item.checkedSet?.clear()
                        item.checkedSet?.add(code)
                        adapter.notifyDataSetChanged()
                        record.invoke(this@CoursewareSurveyAdapter.data)
                    }
                }
            }
            3 -> {
                val itemViewHolder_3 = helper as ItemViewHolder_3
                itemViewHolder_3.item = item
                val editText = helper.getView<EditText>(R.id.et_text)
                val tv_ceiling = helper.getView<TextView>(R.id.tv_ceiling)
                // The filter limits input to maxText characters, and the counter shows the current
                // length against it, for example "12/200".
                editText.filters = arrayOf(InputFilter.LengthFilter(item.quesObj.maxText))
                editText.isEnabled = !isCheck
                editText.setText(item.checkedSet?.firstOrNull())
                tv_ceiling.text = String.format("%d/%d", editText.text.length, item.quesObj.maxText)

            }
            4 -> {
                val btnTime = helper.getView<TextView>(R.id.btnTime)
                btnTime.text = item.checkedSet?.firstOrNull()
                if (!isCheck) {
                    btnTime.setOnClickListener {
                        val t = btnTime.text;
                        // With no stored answer, the picker opens at today's date. The text must
                        // be year-month-day separated by "-", because the split needs three
                        // integer parts.
                        val time = if (t.isNullOrEmpty()) TimeUtils.format(
                            System.currentTimeMillis(),
                            "yyyy-MM-dd"
                        ) else t.toString()
                        val split = time.split("-")
                        DatePickerBottomSheetDialog(mContext).show(
                            split.get(0).toInt(),
                            split.get(1).toInt(),
                            split.get(2).toInt()
                        ) { year, month, day ->
                            btnTime.text = String.format("%d-%02d-%02d", year, month, day)
                            // The stored answer is the zero-padded text written to the button, so
                            // the next open parses it back the same way.
                            item.checkedSet?.clear()
                            item.checkedSet?.add(btnTime.text.toString())
                            record.invoke(data)
                        }
                    }
                }

            }
            5 -> {
                val tvTitle = helper.getView<TextView>(R.id.tv_title)
                tvTitle.text = item.quesObj.content
            }
        }
    }

    // Spreads the mark options evenly across the screen width when they fit, otherwise only pads both ends
    private val remarkItemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val screenWidthPx = DisplayUtil.getScreenWidthPx(mContext)
                // Example: on a 1080 px screen with 5 options, dp60 = 180 and dp32 = 96 gives 900
                // + 96 = 996 < 1080. The gap is (1080 − 900 − 96) / 4 = 21. The first item gets
                // left 48, the middle items left 21, and the last left 21 and right 48. More than
                // one item is required so the division never uses zero.
                if (parent.adapter!!.itemCount > 1 && parent.adapter!!.itemCount * dp60 + dp32 < screenWidthPx) {
                    val itemOffsetWidth =
                        (screenWidthPx - parent.adapter!!.itemCount * dp60 - dp32) / (parent.adapter!!.itemCount - 1)
                    if (parent.getChildLayoutPosition(view) == 0) {
                        outRect.set(dp32 / 2, 0, 0, 0)
                    } else if (parent.getChildLayoutPosition(view) == parent.adapter!!.itemCount - 1) {
                        outRect.set(itemOffsetWidth, 0, dp32 / 2, 0)
                    } else {
                        outRect.set(itemOffsetWidth, 0, 0, 0)
                    }
                } else {
                    // When options do not fit, or there is only one, only the two ends get half of
                    // dp32 each and no gaps are added.
                    if (parent.getChildLayoutPosition(view) == 0) {
                        outRect.set(dp32 / 2, 0, 0, 0)
                    } else if (parent.getChildLayoutPosition(view) == parent.adapter!!.itemCount - 1) {
                        outRect.set(0, 0, dp32 / 2, 0)
                    } else {
                        outRect.set(0, 0, 0, 0)
                    }
                }
            }
        }
    }
}
