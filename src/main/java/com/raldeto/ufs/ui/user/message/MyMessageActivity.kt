/*
 * Two fragments share one ViewPager, with two text views acting as tabs; select keeps the
 * highlight and the page in step wherever the change starts. Counts come from MyMessageViewModel,
 * which posts each request to its own LiveData, and each observer rewrites only its own label.
 * Both counts are requested once in onCreate, and the two request methods are public so the tabs
 * can ask again.
 */
package com.raldeto.ufs.ui.user.message

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum

/**
 * My messages: a notification tab and a comment tab, each label showing its unread count. The
 * tabs ask for fresh counts when they reload or read items.
 */
class MyMessageActivity : BaseActivity() {

    private val mViewModel: MyMessageViewModel by lazy {
        ViewModelProviders.of(this).get(MyMessageViewModel::class.java)
    }

    /**
     * Lazy, so getItem hands the adapter the same instance each time it asks.
     */
    private val mNotificationFragment by lazy { MessageNotificationFragment.newInstance("") }
    private val mCommentFragment by lazy { MessageCommentFragment.newInstance("") }

    private val mAdapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return if (position == 0) mNotificationFragment else mCommentFragment
            }

            override fun getCount(): Int {
                return 2
            }
        }
    }

    private val tvNotification by lazy { findViewById<TextView>(R.id.tv_my_message_notification) }
    private val tvComment by lazy { findViewById<TextView>(R.id.tv_my_message_comment) }
    private val viewPager by lazy { findViewById<ViewPager>(R.id.vp_my_message) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_message_tabs)
        findViewById<TextView>(R.id.btn_my_message_back).setOnClickListener { finish() }
        mViewModel.notificationCountLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                // A null count shows the bare label, the same as zero.
                tvNotification.text = tabText("通知", it.t ?: 0)
            }
        })
        mViewModel.commentCountLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                tvComment.text = tabText("评论", it.t?.count ?: 0)
            }
        })
        tvNotification.setOnClickListener { select(0) }
        tvComment.setOnClickListener { select(1) }
        viewPager.adapter = mAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                select(position)
            }
        })
        // Runs after the adapter is set so the pager has page 0 to show.
        select(0)
        requestNotificationMsgCount()
        requestNotificationCommentCount()
    }

    /**
     * Three unread gives "通知(3)"; zero or less gives the plain name.
     */
    private fun tabText(name: String, count: Int): String = if (count > 0) "$name($count)" else name

    /**
     * Setting the page the pager already shows fires no onPageSelected, so calls coming from the
     * listener do not loop.
     */
    private fun select(position: Int) {
        tvNotification.isSelected = position == 0
        tvComment.isSelected = position == 1
        // The selected tab's text turns blue and the other grey.
        tvNotification.setTextColor(if (position == 0) Color.parseColor("#FF1976D2") else Color.parseColor("#FF666666"))
        tvComment.setTextColor(if (position == 1) Color.parseColor("#FF1976D2") else Color.parseColor("#FF666666"))
        viewPager.currentItem = position
    }

    fun requestNotificationMsgCount() {
        mViewModel.getNotificationCount()
    }

    fun requestNotificationCommentCount() {
        mViewModel.getCommentCount()
    }
}
