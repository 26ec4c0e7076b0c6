/*
 * Shows a ranking list for the MyTypeEnum score type passed by start(). onCreate reads that type,
 * fills the RecyclerView with twenty empty entries, hands the type to RankingAdapter before
 * attaching it, then fills the header row. onAttachedToWindow later picks the title from the same
 * type. The header and the rows show fixed text; only the score label and the title change with
 * the type.
 */
package com.raldeto.ufs.ui.user.rank

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.data.MyTypeEnum
import com.raldeto.ufs.lib.widget.TitleView

class RankingActivity : BaseActivity() {

    private lateinit var adapter: RankingAdapter

    private lateinit var manager: LinearLayoutManager

    private val data: MutableList<RankingDto> = mutableListOf()

    /**
     * This default holds only until onCreate overwrites it from the Intent extra; both the header
     * and the title read it afterwards.
     */
    private var scoreType: MyTypeEnum = MyTypeEnum.INTEGRAL


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking)
        // The key matches the one start() puts; launching without this extra yields null, and the
        // non-null cast then throws.
        scoreType = intent.getSerializableExtra("MyTypeEnum") as MyTypeEnum
        //设置布局管理器
        manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view_ranking).layoutManager = manager
        //设置适配器
        for (i in 1..20) data.add(RankingDto())
        adapter = RankingAdapter(data)
        // This is set before the adapter is assigned so the first binding already uses this type;
        // setRankType itself triggers no rebind.
        adapter.setRankType(scoreType)
        findViewById<RecyclerView>(R.id.recycler_view_ranking).adapter = adapter

        initView()
    }

    private fun initView() {
        // Rank 6 in the same orange the adapter gives position 5, so the header matches that row.
        findViewById<TextView>(R.id.tv_ranking_number).run { text = "6" }
        findViewById<TextView>(R.id.tv_ranking_number).run {
            setTextColor(ContextCompat.getColor(this@RankingActivity, R.color.color_FFFF7733))
        }
        findViewById<ImageView>(R.id.iv_ranking_photo)?.run {
            Glide
                .with(this@RankingActivity)
                .load(R.mipmap.icon_test)
                .into(this)
        }
        findViewById<TextView>(R.id.tv_ranking_name).run {
            text = "001张三"
        }
        findViewById<TextView>(R.id.tv_ranking_area).run {
            text = "Horeca | 东区 | 蚌埠分区 "
        }
        // Uses the same label text per type as RankingAdapter.convert.
        when (scoreType) {
            MyTypeEnum.INTEGRAL -> {
                findViewById<TextView>(R.id.tv_ranking_pass_rate)?.run {
                    text = "积分:1256"
                }
            }

            MyTypeEnum.LOGIN_DAYS -> {
                findViewById<TextView>(R.id.tv_ranking_pass_rate)?.run {
                    text = "登录:200天"
                }
            }

            MyTypeEnum.STUDY_LENGTH -> {
                findViewById<TextView>(R.id.tv_ranking_pass_rate)?.run {
                    text = "时长:96.0%"
                }
            }

            MyTypeEnum.PASS_RATE -> {
                findViewById<TextView>(R.id.tv_ranking_pass_rate)?.run {
                    text = "完成率:96.0%"
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Runs after onCreate, so scoreType already holds the value from the Intent.
        val title = when (scoreType) {
            MyTypeEnum.INTEGRAL -> "积分排行(累计积分)"
            MyTypeEnum.LOGIN_DAYS -> "登录排行"
            MyTypeEnum.STUDY_LENGTH -> "学习时长排行(分钟)"
            MyTypeEnum.PASS_RATE -> "完成率排行"
        }

        findViewById<TitleView>(R.id.title_view).setTitleText(title)
    }

    companion object {

        /**
         * 启动排行榜界面
         */
        fun start(context: Context, scoreType: MyTypeEnum) {
            context.startActivity(Intent(
                context,
                RankingActivity::class.java
            ).apply {
                this.putExtra("MyTypeEnum", scoreType)
            })
        }
    }
}
