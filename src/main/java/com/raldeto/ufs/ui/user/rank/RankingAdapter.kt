/*
 * Binds each ranking row for one MyTypeEnum chosen through setRankType. It must be called before
 * rows are bound, because it does not refresh rows already shown. convert ignores the RankingDto
 * it receives: the rank comes from the holder's position and every other field from fixed text.
 */
package com.raldeto.ufs.ui.user.rank

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.R
import com.raldeto.ufs.data.MyTypeEnum

class RankingAdapter(layoutResId: Int, data: MutableList<RankingDto>?) :
    BaseQuickAdapter<RankingDto, BaseViewHolder>(layoutResId, data) {

    constructor(data: MutableList<RankingDto>?) : this(R.layout.user_ranking_list_item, data)

    /**
     * Read on every bind; INTEGRAL applies if setRankType is never called.
     */
    private var type = MyTypeEnum.INTEGRAL

    override fun convert(helper: BaseViewHolder?, item: RankingDto?) {
        val tvPosition = helper?.getView<TextView>(R.id.tv_ranking_number)
        val ivPhoto = helper?.getView<ImageView>(R.id.iv_ranking_photo)
        val tvName = helper?.getView<TextView>(R.id.tv_ranking_name)
        val tvArea = helper?.getView<TextView>(R.id.tv_ranking_area)
        val tvScore = helper?.getView<TextView>(R.id.tv_ranking_pass_rate)
        // Both branches set a color because holders are reused; without the else, a recycled row
        // could keep the orange. Position 5 shows as rank 6.
        if (helper?.adapterPosition == 5) {
            tvPosition?.setTextColor(ContextCompat.getColor(mContext, R.color.color_FFFF7733))
        } else {
            tvPosition?.setTextColor(ContextCompat.getColor(mContext, R.color.color_FF4D4D4D))
        }

        // Zero-based position plus one, so position 0 shows rank 1 and position 19 shows rank 20.
        helper?.setText(R.id.tv_ranking_number, (helper.adapterPosition + 1).toString())

        ivPhoto?.run {
            Glide
                .with(mContext)
                .load(R.mipmap.icon_test)
                .into(this)
        }
        tvName?.run {
            text = "001张三"
        }
        tvArea?.run {
            text = "Horeca | 东区 | 蚌埠分区 "
        }
        // Only the score label differs between types, and each label matches the header in
        // RankingActivity.
        when (type) {
            MyTypeEnum.INTEGRAL -> {
                tvScore?.run {
                    text = "积分:1256"
                }
            }

            MyTypeEnum.LOGIN_DAYS -> {
                tvScore?.run {
                    text = "登录:200天"
                }
            }

            MyTypeEnum.STUDY_LENGTH -> {
                tvScore?.run {
                    text = "时长:96.0%"
                }
            }

            MyTypeEnum.PASS_RATE -> {
                tvScore?.run {
                    text = "完成率:96.0%"
                }
            }
        }
    }

    fun setRankType(rankingType: MyTypeEnum) {
        this.type = rankingType
    }
}
