/*
 * Lets the user pick one person from a paged, searchable list and hands that person back to the
 * calling screen as an activity result. The caller launches it for a result through start with a
 * plan type id, a date and an index. The ViewModel is built from those extras. The load-more
 * helper asks the ViewModel for a page, the ViewModel posts the request states to userLiveDate,
 * and the activity passes each state back to the helper. Search text lives on the ViewModel: the
 * text watcher writes it and each fetch reads it. Tapping a row returns that row's UserInfoDto and
 * closes the screen.
 */
package com.raldeto.ufs.ui.coach

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.LoadMoreHelper
import com.raldeto.ufs.OnLoadMoreListener
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.ui.community.questionanswer.UserInfoDto
import com.raldeto.ufs.widget.SpaceItemDecoration

/**
 * 选择属下
 */
class CoachSelectUserActivity : BaseActivity() {
    companion object {
        const val REQUEST_CODE = 8427

        /**
         * The result comes back to the caller's onActivityResult under REQUEST_CODE. An index of 1
         * swaps the title text; any other value keeps the title from the layout.
         */
        fun start(context: Activity, planTypeId: Long, date: String, integer: Int? = 0) {
            val intent = Intent(context, CoachSelectUserActivity::class.java)
            intent.putExtra("PlanTypeId", planTypeId)
            intent.putExtra("Date", date)
            intent.putExtra("Index", integer)
            context.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    val mViewModel by lazy {
        // The factory runs only when this activity's ViewModel store has no
        // CoachSelectUserViewModel yet, so the extras are read at most once per store and the
        // ViewModel outlives configuration changes.
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                val planTypeId = intent.getLongExtra("PlanTypeId", 0)
                val date = intent.getStringExtra("Date")
                @Suppress("UNCHECKED_CAST")
                return CoachSelectUserViewModel(planTypeId, date) as T
            }
        }).get(CoachSelectUserViewModel::class.java)
    }

    val index by lazy { intent.getIntExtra("Index", 0) }

    val mAdapter: BaseQuickAdapter<UserInfoDto, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<UserInfoDto, BaseViewHolder>(
            R.layout.item_coach_select_user, mutableListOf()
        ) {
            override fun convert(helper: BaseViewHolder, item: UserInfoDto) {
                val imageView = helper.getView<ImageView>(R.id.image_view)
                GlideApp.with(imageView).load(item.face)
                    .placeholder(R.drawable.icon_user_placeholder).circleCrop().into(imageView)
                // The nickname and login are merged through a format resource and then parsed with
                // Html.fromHtml, so that resource may carry markup.
                helper.setText(
                    R.id.user_name, Html.fromHtml(
                        String.format(getString(R.string.user_name_merge), item.nickName, item.login)
                    )
                )
                // Joins the non-null names in the order division, region, sub-region. A separator
                // is added only after a non-empty prefix, so a null division with region "East"
                // and sub-region "A" gives "East | A".
                var division = ""
                item.divisionName?.let { division += it }
                item.regionName?.let {
                    if (division.isNotEmpty()) {
                        division += " | "
                    }
                    division += it
                }
                item.subRegionName?.let {
                    if (division.isNotEmpty()) {
                        division += " | "
                    }
                    division += it
                }
                helper.setText(R.id.division, division)
            }
        }.apply {
            // The caller receives the tapped row under the key "UserInfoDto" with RESULT_OK, and
            // finish() closes the screen straight after.
            setOnItemClickListener { adapter, _, position ->
                setResult(Activity.RESULT_OK, Intent().putExtra(
                    "UserInfoDto",
                    adapter.data[position] as UserInfoDto
                ))
                finish()
            }
        }
    }

    val mLoadMoreHelper: LoadMoreHelper<UserInfoDto> by lazy {
        // This calls findViewById, so it must first be read after setContentView. Every use in
        // onCreate, onResume and the listeners comes after that call.
        LoadMoreHelper<UserInfoDto>(
            findViewById(R.id.recycler_view),
            findViewById(R.id.refresh_layout),
            object : OnLoadMoreListener {
                override fun loadMore(page: Int) {
                    mViewModel.getUserList(page)
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coach_select_user)
        // Tied to this activity's lifecycle, each HTTP state is forwarded to the helper, which is
        // the only consumer of the fetched pages.
        mViewModel.userLiveDate.observe(this, Observer { mLoadMoreHelper.process(it) })
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            SpaceItemDecoration(this, 1f)
        )
        // Acts on key-up only, so one Enter press triggers one invalidate. Returning false for
        // other keys leaves normal typing to the EditText.
        findViewById<EditText>(R.id.search_view).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                mLoadMoreHelper.invalidate()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        findViewById<EditText>(R.id.search_view).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Every edit updates the stored query, but only text that trims to empty invalidates
            // at once. For example, typing "  " clears the filter immediately, while a non-empty
            // query waits for Enter.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mViewModel.searchText = s.toString().trim()
                if (mViewModel.searchText.isEmpty()) {
                    mLoadMoreHelper.invalidate()
                }
            }
        })
        if (index == 1) {
            findViewById<TitleView>(R.id.title_view).setTitleText("选择被辅导人")
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the foreground, including the first one right after
        // onCreate.
        mLoadMoreHelper.invalidate()
    }
}
