/*
 * Binds one question row: pinned content, author, category and region labels, counters and a
 * favorite marker. Pinned items with non-empty content get text from Tools.topMethod with the blue
 * top icon, and all other items get the raw content. The category and region labels join only
 * their non-empty parts with " | ". Counters are set through toString(), so a null value shows as
 * the text "null". The favorite icon is shown or hidden by userFavoriteStatus, which is read with
 * !!, so a null item or a null status throws.
 */
package com.raldeto.ufs.ui.community.questionanswer

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.Tools

class QuestionAnswerAdapter(layoutResId: Int, data: MutableList<QuestionAnswerDto>?)
    : BaseQuickAdapter<QuestionAnswerDto, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: QuestionAnswerDto?) {
        if (item != null&& !item.questionContent.isNullOrEmpty() && item.stick) {
            helper?.setText(R.id.tv_content, Tools.topMethod(mContext, item.questionContent,
                    R.drawable.icon_top_blue))
        } else {
            helper?.setText(R.id.tv_content, item?.questionContent)
        }
        helper?.setText(R.id.tv_name, item?.creatorName)
        var classifyText = "" + (item?.firstCategoryName ?: "")
        // A separator is added only when both sides are non-empty. For example, "A" and "B" give
        // "A | B", while "" and "B" give just "B".
        if (classifyText.isNotEmpty() && !item?.secondCategoryName.isNullOrEmpty()) {
            classifyText += " | "
        }
        classifyText += item?.secondCategoryName ?: ""
        helper?.setText(R.id.tv_classify,classifyText)
        var regionText = "" + (item?.divisionName ?: "")
        // Each of the three region parts adds a separator only if text already exists and the next
        // part is non-empty. For example, division "X", an empty region and sub-region "Z" give "X
        // | Z".
        if (regionText.isNotEmpty() && !item?.regionName.isNullOrEmpty()) {
            regionText += " | "
        }
        regionText += item?.regionName ?: ""
        if (regionText.isNotEmpty() && !item?.subRegionName.isNullOrEmpty()) {
            regionText += " | "
        }
        regionText += item?.subRegionName ?: ""
        helper?.setText(R.id.tv_quyu,regionText)
        // Kotlin's toString() on a null value returns "null", so a missing value shows that word
        // instead of being blank.
        helper?.setText(R.id.tv_problem, item?.supplyContent.toString())
        helper?.setText(R.id.tv_look, item?.pageViews.toString())
        helper?.setText(R.id.tv_like, item?.likeNum.toString())
        helper?.setText(R.id.tv_collection, item?.collectionNum.toString())
        helper?.setText(R.id.tv_comment, item?.commentNum.toString())

        // The !! throws a NullPointerException if the item or its userFavoriteStatus is null.
        if (item?.userFavoriteStatus!!) {
            helper?.getView<ImageView>(R.id.iv_collection)?.visibility = View.VISIBLE
        } else {
            helper?.getView<ImageView>(R.id.iv_collection)?.visibility = View.GONE
        }

    }
}
