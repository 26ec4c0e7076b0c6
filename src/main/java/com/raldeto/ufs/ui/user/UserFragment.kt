/*
 * Shows the signed-in user's profile tab inside MainActivity: name, area and avatar from the
 * cached UserApp.user, plus stats and badge counts from MainViewModel's user LiveData.
 * onViewCreated fills the cached fields, subscribes to the LiveData and wires every tappable view
 * to onClick. Each visibleChanged call refills the cached fields and asks the view model for fresh
 * details, which come back through the observer set up in registerRequest. onClick opens a detail
 * screen for the tapped view, and the four stat entries also pass along the text currently shown.
 */
package com.raldeto.ufs.ui.user

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.data.MyTypeEnum
import com.raldeto.ufs.lib.utils.Tools
import com.raldeto.ufs.ui.main.MainActivity
import com.raldeto.ufs.ui.main.MainViewModel
import com.raldeto.ufs.ui.user.approve.ApproveActivity
import com.raldeto.ufs.ui.user.certification.MyCertificationActivity
import com.raldeto.ufs.ui.user.collection.MyCollectionActivity
import com.raldeto.ufs.ui.user.message.MyMessageActivity
import com.raldeto.ufs.ui.user.rank.MyScoreDetailActivity
import com.raldeto.ufs.ui.user.setting.SettingActivity

class UserFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set in onAttach by casting the host context, so attaching this fragment to any activity
     * other than MainActivity throws ClassCastException.
     */
    private lateinit var currentActivity: MainActivity
    /**
     * Both params are copied from the arguments bundle in onCreate and stay null when the fragment
     * was created without arguments.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Scoped to this fragment through ViewModelProviders.of(this), so it is a separate instance
     * from any MainViewModel held by the activity, and it is created on first use in
     * registerRequest or visibleChanged.
     */
    private val mViewModel by lazy {
        ViewModelProviders.of(this).get(MainViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        currentActivity = context as MainActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData looks up views with requireView, so it can only run once the view exists, which
        // is why it is called here and not in onCreate.
        initData()
        registerRequest()
        // The approval row shows only when isLeader is exactly true; a null user or a null or
        // false flag hides it.
        requireView().findViewById<RelativeLayout>(R.id.relative_layout_approve).visibility =
            if (UserApp.user?.isLeader == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // Each stat value and its hint label share one onClick branch, so tapping either opens the
        // same detail screen.
        requireView().findViewById<TextView>(R.id.tv_integral).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_integral_hint)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_login_days).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_login_days_hint)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_study_length).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_study_length_hint)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pass_rate).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pass_rate_hint)
            .setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.relative_layout_learning_record)
            .setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.relative_layout_certification)
            .setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.relative_layout_collection)
            .setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.relative_layout_approve)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_user_setting)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.image_user_notification)
            .setOnClickListener(this)
        // A tap on the root layout opens the account screen, while the child views registered
        // above get their own branches in onClick.
        requireView().findViewById<ConstraintLayout>(R.id.constraint_layout_root)
            .setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n")
    private fun registerRequest() {
        // The fragment's view is the lifecycle owner, so updates arrive only while this
        // fragment's view exists and is started.
        mViewModel.mUserLiveData.observe(viewLifecycleOwner,
            Observer<UserDetailsDto> {
                with(it) {
                    requireView().findViewById<TextView>(R.id.tv_integral).text = "$userPoint"
                    requireView().findViewById<TextView>(R.id.tv_login_days).text =
                        "$totleSign"
                    requireView().findViewById<TextView>(R.id.tv_study_length).text =
                        "$learnTime"
                    // finishPercent is multiplied by 100 before formatting, so 0.85 is passed to
                    // Tools.addPercent as 85.0.
                    requireView().findViewById<TextView>(R.id.tv_pass_rate).text =
                        Tools.addPercent(finishPercent * 100.0)
                }
                // Badge counts: above 99 shown as "99+", 1..99 shown as is, otherwise hidden
                if (it.noticeUnReadCount > 99) {
                    requireView().findViewById<TextView>(R.id.tv_msg_count).text = "99+"
                    requireView().findViewById<TextView>(R.id.tv_msg_count).visibility = View.VISIBLE
                } else if (it.noticeUnReadCount in 1..99) {
                    requireView().findViewById<TextView>(R.id.tv_msg_count).text =
                        "${it.noticeUnReadCount}"
                    requireView().findViewById<TextView>(R.id.tv_msg_count).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_msg_count).visibility =
                        View.GONE
                }
                // Same thresholds as the message badge: 150 shows "99+", 42 shows "42", and 0 or a
                // negative count falls to the else branch and hides the badge.
                if (it.applyUnReadCount > 99) {
                    requireView().findViewById<TextView>(R.id.tv_approve_count).text = "99+"
                    requireView().findViewById<TextView>(R.id.tv_approve_count).visibility =
                        View.VISIBLE
                } else if (it.applyUnReadCount in 1..99) {
                    requireView().findViewById<TextView>(R.id.tv_approve_count).text =
                        "${it.applyUnReadCount}"
                    requireView().findViewById<TextView>(R.id.tv_approve_count).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_approve_count).visibility =
                        View.GONE
                }
                // The certification badge follows the same three cases, with GONE so the hidden
                // badge takes no space in the row.
                if (it.userCertCount > 99) {
                    requireView().findViewById<TextView>(R.id.tv_certification_count).text =
                        "99+"
                    requireView().findViewById<TextView>(R.id.tv_certification_count).visibility =
                        View.VISIBLE
                } else if (it.userCertCount in 1..99) {
                    requireView().findViewById<TextView>(R.id.tv_certification_count).text =
                        "${it.userCertCount}"
                    requireView().findViewById<TextView>(R.id.tv_certification_count).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_certification_count).visibility =
                        View.GONE
                }
            })
    }

    /**
     * The views are matched by id; an id with no branch, such as a view not registered above, does
     * nothing.
     */
    override fun onClick(view: View) {
        with(view) {
            when (view.id) {
                R.id.constraint_layout_root -> {
                    startActivity(Intent(activity, UserAccountActivity::class.java))
                }
                R.id.relative_layout_learning_record -> {
                    startActivity(Intent(activity, MyStudyRecordActivity::class.java))
                }
                R.id.relative_layout_certification -> {
                    MyCertificationActivity.start(requireContext())
                }
                R.id.relative_layout_collection -> {
                    startActivity(Intent(activity, MyCollectionActivity::class.java))
                }
                R.id.relative_layout_approve -> {
                    ApproveActivity.start(requireContext())
                }
                R.id.image_user_notification -> {
                    startActivity(Intent(activity, MyMessageActivity::class.java))
                }
                R.id.tv_user_setting -> {
                    startActivity(Intent(activity, SettingActivity::class.java))
                }
                R.id.tv_integral, R.id.tv_integral_hint -> {
                    // The text is read from the value view even when the hint label was tapped, so
                    // the detail screen gets what is on screen, which is the layout's initial text
                    // until the first LiveData update arrives.
                    MyScoreDetailActivity.start(
                        requireContext(),
                        MyTypeEnum.INTEGRAL,
                        requireView().findViewById<TextView>(R.id.tv_integral).text.toString()
                    )
                }
                R.id.tv_login_days, R.id.tv_login_days_hint -> {
                    MyScoreDetailActivity.start(
                        requireContext(),
                        MyTypeEnum.LOGIN_DAYS,
                        requireView().findViewById<TextView>(R.id.tv_login_days).text.toString()
                    )
                }
                R.id.tv_study_length, R.id.tv_study_length_hint -> {
                    MyScoreDetailActivity.start(
                        requireContext(), MyTypeEnum.STUDY_LENGTH,
                        requireView().findViewById<TextView>(R.id.tv_study_length).text.toString()
                    )
                }
                R.id.tv_pass_rate, R.id.tv_pass_rate_hint -> {
                    MyScoreDetailActivity.start(
                        requireContext(),
                        MyTypeEnum.PASS_RATE,
                        requireView().findViewById<TextView>(R.id.tv_pass_rate).text.toString()
                    )
                }
            }
        }
    }

    /**
     * The refresh runs on every call whether visible is true or false and whether or not it is the
     * first time.
     */
    override fun visibleChanged(visible: Boolean, firstTime: Boolean) {
        super.visibleChanged(visible, firstTime)
        initData()
        // The result is not returned here; it reaches the screen through the mUserLiveData
        // observer registered in registerRequest.
        mViewModel.getUserDetail()

    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        // When no user is cached the whole block is skipped and the name, area and avatar keep
        // whatever the layout shows.
        UserApp.user?.let {
            // The nick name and username are inserted into the user_name_merge string resource,
            // and the result is parsed as HTML so any markup in that resource is applied to the
            // name line.
            val merge = String.format(
                getString(R.string.user_name_merge)
                , it.nickName, it.username
            )
            requireView().findViewById<TextView>(R.id.tv_user_name).text =
                Html.fromHtml(merge)
            // Names are joined with " | " only when both the text so far and the next name are
            // non-empty: division "A", region null, subregion "C" gives "A | C", only a region "B"
            // gives "B", and all three null gives an empty string.
            var area = ""
            area += (it.divisionName ?: "")
            if (area.isNotEmpty() && !it.regionName.isNullOrEmpty()) {
                area += " | "
            }
            area += (it.regionName ?: "")
            if (area.isNotEmpty() && !it.subregionName.isNullOrEmpty()) {
                area += " | "
            }
            area += (it.subregionName ?: "")
            requireView().findViewById<TextView>(R.id.tv_user_area).text = area

            // A null or failing face URL falls back to the user placeholder; the image is always
            // cropped to a circle.
            GlideApp.with(this).load(it.face)
                .placeholder(R.drawable.icon_user_placeholder)
                .error(R.drawable.icon_user_placeholder)
                .circleCrop()
                .into(requireView().findViewById<ImageView>(R.id.user_iv_photo))
        }
    }

    companion object {

        /**
         * The class's simple name, usable as a tag for this fragment.
         */
        val TAG = UserFragment::class.simpleName

        /**
         * Puts both params into the arguments bundle, which Android keeps when it recreates the
         * fragment, and onCreate reads them back under the same keys.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            UserFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
