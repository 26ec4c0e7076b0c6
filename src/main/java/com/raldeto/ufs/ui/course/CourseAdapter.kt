/*
 * Binds one CourseDto into an item_course row, and the type parsed from item.type chooses which
 * icons, category text, counters and progress widgets appear. SENIOR and MOGUL rows use progress2
 * and tv_status2, while any other type uses progress and tv_status, and the unused pair is made
 * invisible. Each branch sets the visibility and content of every view it controls, so a recycled
 * row keeps nothing from its previous item. Study state comes from the import fields first and
 * from item.status otherwise.
 */
package com.raldeto.ufs.ui.course

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.tools.DisplayUtil
import com.raldeto.ufs.lib.utils.Tools

class CourseAdapter : BaseQuickAdapter<CourseDto, BaseViewHolder>(R.layout.item_course,arrayListOf()) {
    override fun convert(helper: BaseViewHolder, item: CourseDto) {
        val cte = CourseTypeEnum.check(item.type)

        val view = helper.getView<ImageView>(R.id.iv_photo)
        GlideApp.with(view)
            .load(item.pic)
            .centerCrop()
            .into(view)

        val tv_name = helper.getView<TextView>(R.id.tv_name)
        (tv_name.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Caps the name width at screen width minus 150dp; e.g. on a 1080px screen at density
            // 3 the cap is 1080 - 450 = 630px.
            this.matchConstraintMaxWidth = DisplayUtil.getScreenWidthPx(mContext) - DisplayUtil.dip2px(mContext,150f);
        }.also {
            tv_name.layoutParams = it
        }
        tv_name.text = item.programName

        when(cte){
            CourseTypeEnum.SENIOR->{
                // A clock icon sits on the left only when force is 1; passing 0 clears any
                // drawable left over from a recycled row.
                tv_name.setCompoundDrawablesWithIntrinsicBounds(
                    if (item.force == 1) R.drawable.icon_clock else 0,
                    0,
                    0,
                    0)

                // Joins the third and fourth category names with " | " and skips empty ones: "A"
                // and "B" give "A | B", only "B" gives "B", and neither gives an empty theme.
                var theme = ""
                if (!item.thirdCategoryName.isNullOrEmpty())
                    theme += item.thirdCategoryName
                if (!item.fourthCategoryName.isNullOrEmpty())
                    theme += ((if (theme.isNotEmpty()) " | " else "") + item.fourthCategoryName)

                helper.setText(R.id.tv_theme, theme)

                // In this adapter library, setGone with true shows the view and with false removes
                // it from layout, while setVisible with false hides it but keeps its space.
                helper.setGone(R.id.tv_cpt, true)
                helper.setText(R.id.tv_cpt, if (item.isCompulsory ==1) "必修" else "选修")

                helper.setGone(R.id.tv_hot, false)

                helper.setVisible(R.id.tv_hot_num, true)
                helper.setText(R.id.tv_hot_num,item.readNum.toString())
            }
            CourseTypeEnum.MOGUL->{
                // Shows the top icon when orderIdx is positive, and the new icon on the right
                // while createdAt, taken as epoch milliseconds, is less than 30 days
                // (2,592,000,000 ms) before now.
                tv_name.setCompoundDrawablesWithIntrinsicBounds(
                    if (item.orderIdx > 0) R.drawable.icon_top_amber else 0,
                    0,
                    if (System.currentTimeMillis() - item.createdAt < 30 * 24 * 60 * 60 * 1000L) R.drawable.icon_new else 0,
                    0)

                val theme = if (!item.firstCategoryName.isNullOrEmpty()) "" + item.firstCategoryName else ""
                helper.setText(R.id.tv_theme, theme)

                helper.setGone(R.id.tv_cpt, false)

                helper.setGone(R.id.tv_hot, true)
                // hotCount is shown as is with a percent sign appended, with no scaling.
                helper.setText(R.id.tv_hot, "${item.hotCount}%")

                helper.setVisible(R.id.tv_hot_num, true)
                helper.setText(R.id.tv_hot_num,item.readNum.toString())
            }
            else->{
                tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0,0,0)

                // Same category join as the SENIOR branch.
                var theme = ""
                if (!item.thirdCategoryName.isNullOrEmpty())
                    theme += item.thirdCategoryName
                if (!item.fourthCategoryName.isNullOrEmpty())
                    theme += ((if (theme.isNotEmpty()) " | " else "") + item.fourthCategoryName)

                helper.setText(R.id.tv_theme, theme)

                helper.setGone(R.id.tv_cpt, false)

                helper.setGone(R.id.tv_hot, false)

                helper.setVisible(R.id.tv_hot_num, false)
            }

        }

        // Compulsory courses always show 0 here, whatever bonusPoint holds.
        helper.setText(R.id.tv_bonus_point, "所需积分:${if (item.isCompulsory ==1) 0 else item.bonusPoint}")

        helper.setText(R.id.tv_course_ware, String.format("课件:%d", item.wareCount))
        helper.setText(R.id.tv_examination, String.format("考试:%d", item.testCount))

        when(cte){
            CourseTypeEnum.SENIOR,CourseTypeEnum.MOGUL->{
                helper.setVisible(R.id.progress, false)
                helper.setVisible(R.id.tv_status, false)

                helper.setVisible(R.id.progress2, true)
                helper.setVisible(R.id.tv_status2, true)
            }
            else->{
                helper.setVisible(R.id.progress2, false)
                helper.setVisible(R.id.tv_status2, false)

                helper.setVisible(R.id.progress, true)
                helper.setVisible(R.id.tv_status, true)
            }
        }

        val importStatus = item.importStatus
        val importId = item.importId

        // Either import field being non-empty marks the course as finished, overriding item.status
        // and removing the progress bar.
        if (!importStatus.isNullOrEmpty() || !importId.isNullOrEmpty()){
            when(cte){
                CourseTypeEnum.SENIOR,CourseTypeEnum.MOGUL->{
                    helper.setGone(R.id.progress2, false)
                    helper.setText(R.id.tv_status2, StudyStatusEnum.FINISH.desc)
                }
                else->{
                    helper.setGone(R.id.progress, false)
                    helper.setText(R.id.tv_status,StudyStatusEnum.FINISH.desc)
                }
            }
        }else{
            val sse = StudyStatusEnum.check(item.status)
            when(sse){
                StudyStatusEnum.PROCESSING->{
                    when(cte){
                        CourseTypeEnum.SENIOR,CourseTypeEnum.MOGUL->{
                            helper.setGone(R.id.progress2, true)
                            // studyPercent is scaled by 100 and truncated for the bar, e.g. 0.456
                            // gives 45, while the text receives the untruncated 45.6.
                            helper.setProgress(R.id.progress2,(item.studyPercent*100).toInt())
                            helper.setText(R.id.tv_status2, Tools.addPercent(item.studyPercent*100))
                        }
                        else->{
                            helper.setGone(R.id.progress, true)
                            helper.setProgress(R.id.progress,(item.studyPercent*100).toInt())
                            helper.setText(R.id.tv_status, Tools.addPercent(item.studyPercent*100))
                        }
                    }

                }
                else->{
                    // Any status other than PROCESSING shows that status's description with the
                    // progress bar removed.
                    when(cte){
                        CourseTypeEnum.SENIOR,CourseTypeEnum.MOGUL->{
                            helper.setGone(R.id.progress2, false)
                            helper.setText(R.id.tv_status2,StudyStatusEnum.check(item.status).desc)
                        }
                        else->{
                            helper.setGone(R.id.progress, false)
                            helper.setText(R.id.tv_status,StudyStatusEnum.check(item.status).desc)
                        }
                    }
                }
            }
        }
    }
}
