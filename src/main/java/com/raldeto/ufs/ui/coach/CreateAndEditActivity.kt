/*
 * Screen for creating, viewing and editing one coaching plan: it opens either empty for a date or
 * filled from a CoachPlanDto, shows the plan's type, style, template and counselee, and switches
 * the two bottom buttons between modes. Selections and loaded data live in the view model, and
 * LiveData observers registered in onCreate react to loads, saves and deletes. A plan reload
 * re-runs initViewWithData, so the fields and the mode follow the latest plan. The mode depends on
 * the create and view flags, the plan status and whether the signed-in user is the plan's
 * counselee or mentor; results from picker and report screens return through onActivityResult,
 * keyed by request code.
 */
package com.raldeto.ufs.ui.coach

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import com.raldeto.ufs.R
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.ui.coach.customer.CoachSelectCustomerActivity
import com.raldeto.ufs.ui.coach.customer.CoachSelectMemberActivity
import com.raldeto.ufs.ui.coach.customer.MemberDto
import com.raldeto.ufs.ui.coach.template.CoachTemplateActivity
import com.raldeto.ufs.ui.coach.template.CoachTemplateTypeDto
import com.raldeto.ufs.ui.coach.template.TemplateTypeEnum
import com.raldeto.ufs.ui.community.questionanswer.UserInfoDto
import com.raldeto.ufs.widget.toast

class CreateAndEditActivity : BaseActivity() {

    companion object {
        /**
         * Opens the screen in create mode for the given date; only this entry puts IsCreate, so
         * mIsCreate is true only when launched here.
         */
        fun start(context: Context, date: String) {
            val intent = Intent(context, CreateAndEditActivity::class.java)
            intent.putExtra("Date", date)
            intent.putExtra("IsCreate", true)
            context.startActivity(intent)
        }

        /**
         * Opens an existing plan. The Date extra is derived from coachingTime as yyyy-MM-dd,
         * IsView carries the read-only flag, and IsCreate is left unset, so mIsCreate reads false.
         */
        fun start(context: Context, coachPlanDto: CoachPlanDto, isView: Boolean = false) {
            val intent = Intent(context, CreateAndEditActivity::class.java)
            intent.putExtra("CoachPlanDto", coachPlanDto)
            intent.putExtra("Date", TimeUtils.format(coachPlanDto.coachingTime, "yyyy-MM-dd"))
            intent.putExtra("IsView", isView)
            context.startActivity(intent)
        }

        const val REQUEST_CODE = 2348
    }

    /**
     * Built lazily by a provider bound to this activity; observers and button handlers all go
     * through it, so it holds the plan type, template and user selections between UI events.
     */
    val mViewModel by lazy { CreateAndEditViewModelProvider(this)() }

    internal val mTypeListDialogFragment by lazy { TypeListDialogFragmentFactory() }

    internal val mTemplateTypeDialogFragment by lazy { TemplateTypeDialogFragmentFactory() }

    internal val mStyleTypeDialogFragment by lazy { StyleTypeDialogFragmentFactory() }

    /**
     * Defaults to false when the extra is absent, as it is after the plan-based start.
     */
    private val mIsCreate by lazy { intent.getBooleanExtra("IsCreate", false) }

    /**
     * Created on first use; shown only from the tv_user click when the selected template's
     * typeValue is TEA_WHOLESALE.
     */
    private val mTeaWholesaleUserSelectTypeDialog by lazy { SelectTypeDialogFactory(this)() }

    internal val mTeaWholesaleUserEditUserDialog by lazy { TeaWholesaleUserEditUserDialogFactory(this)() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_and_edit)

        mViewModel.planTypeLiveDate.observe(this, PlanTypesObserver<CoachPlanTypeDto>(this))
        mViewModel.templateTypeLiveDate.observe(this, TemplateTypeObserver(this))
        // Each save response goes to checkState first; only on SUCCESS does the screen report
        // RESULT_OK and close, so a caller that started it for a result can refresh.
        mViewModel.saveLiveDate.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                toast(this, "保存成功")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        // Delete results are handled the same way as saves: the screen closes with RESULT_OK only
        // on SUCCESS.
        mViewModel.deleteLiveDate.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                toast(this, "删除成功")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        // Stores the fetched plan and re-runs initViewWithData, so this second pass replaces the
        // fields and the mode chosen from the intent's plan with the server's current status.
        mViewModel.planLiveDate.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                mViewModel.coachPlanDto = it.t
                initViewWithData()
            }
        })

        mViewModel.canFillReportLiveDate.observe(this, CanFillReportObserver(this))

        // On success, the payload, cast to Long, becomes the id of the current plan-type
        // selection; nothing happens when selectedPlanType is null.
        mViewModel.styleChangeUpdateTypeDate.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                mViewModel.selectedPlanType?.id = it.t as Long
            }
        })

        // The title depends only on the create flag; view and edit modes both get the details
        // title.
        if (mIsCreate) {
            findViewById<TitleView>(R.id.title_view).setTitleText("创建计划")
        } else {
            findViewById<TitleView>(R.id.title_view).setTitleText("计划详情")
        }
        findViewById<TextView>(R.id.tv_date).let {
            it.text = mViewModel.date
        }
        (findViewById<EditText>(R.id.et_user)).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Each edit writes the typed text into selectedUserInfo's nickName, creating an empty
            // UserInfoDto if none exists, then clears it to null when the text is empty. The save
            // checks therefore treat blank input as no user chosen; for example, typing "a" and
            // deleting it leaves selectedUserInfo null.
            override fun afterTextChanged(s: Editable?) {
                if (mViewModel.selectedUserInfo == null) {
                    mViewModel.selectedUserInfo = UserInfoDto()
                }
                mViewModel.selectedUserInfo?.nickName = "$s"
                if (s.isNullOrEmpty()) {
                    mViewModel.selectedUserInfo = null
                }
            }
        })
        // The first pass uses whatever plan the view model already holds, possibly none. Only when
        // an id other than -1 is present does getPlan fetch the plan, and planLiveDate then
        // triggers a second pass.
        initViewWithData()
        if (mViewModel.coachPlanId != -1L) {
            mViewModel.getPlan()
        }
    }

    /**
     * Rebuilds the type, template and user selections from coachPlanDto, so saving an unchanged
     * plan passes validation. Setting et_user's text fires the watcher above, so a null or empty
     * counseleeName leaves selectedUserInfo null.
     */
    private fun initViewWithData() {
        mViewModel.coachPlanDto?.apply {
            mViewModel.selectedPlanType = CoachPlanTypeDto(planTemplateTypeName, planType)
            mViewModel.selectedTemplateType =
                CoachTemplateTypeDto(planTemplateName ?: "", typeValue = templateType)
            mViewModel.selectedUserInfo = UserInfoDto(counseleeId, nickName = counseleeName)
            findViewById<TextView>(R.id.tv_type).let {
                it.text = planTemplateTypeName
            }
            findViewById<TextView>(R.id.tv_style).let {
                // Any type other than exactly "online", null included, gets the offline label.
                it.text = if (this.type == "online") "线上" else "线下"
            }
            findViewById<TextView>(R.id.tv_template).let {
                it.text = planTemplateName
            }
            findViewById<TextView>(R.id.tv_user).let {
                it.text = counseleeName
            }
            findViewById<EditText>(R.id.et_user).let {
                it.setText(counseleeName)
            }
            setUserVisible(planType)
        }

        // Order matters: the create and view flags win over status, and for each status the
        // counselee check comes before the mentor check, so a user who is both gets the counselee
        // mode. Anything unmatched, such as status NONE for a user who is neither party, falls
        // through to initForMentorUpdate.
        if (mIsCreate) {
            initForCreate()
        } else if (mViewModel.isView) {
            initForView()
        } else if (mViewModel.coachPlanDto?.planStatus == CoachStatusEnum.NONE.type && mViewModel.coachPlanDto?.counseleeId == UserApp.user?.userId) {
            initForCounseleeNone()
        } else if (mViewModel.coachPlanDto?.planStatus == CoachStatusEnum.NONE.type && mViewModel.coachPlanDto?.mentorId == UserApp.user?.userId) {
            initForMentorNone()
        } else if (mViewModel.coachPlanDto?.planStatus == CoachStatusEnum.ING.type && mViewModel.coachPlanDto?.counseleeId == UserApp.user?.userId) {
            initForCoundeleeIng()
        } else if (mViewModel.coachPlanDto?.planStatus == CoachStatusEnum.ING.type && mViewModel.coachPlanDto?.mentorId == UserApp.user?.userId) {
            initForMentorIng()
        } else if (mViewModel.coachPlanDto?.planStatus == CoachStatusEnum.DONE.type) {
            initForDone()
        } else if (mViewModel.coachPlanDto?.planStatus == CoachStatusEnum.TIME_OUT.type) {
            initForTimeout()
        } else {
            initForMentorUpdate()
        }
    }

    /**
     * Lays out rows per plan type. Types without a template hide the template, user and style
     * rows. COACH_DSR shows the editable et_user, and INSPECT hides the user row. The listed
     * coach, agile and dialogue types show the read-only tv_user plus style. Any other template
     * type, such as HIGH_COACH, shows tv_user but keeps style hidden.
     */
    internal fun setUserVisible(planType: Long?) {
        if (hasTemplate(planType)) {
            findViewById<Group>(R.id.group_template).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_style_hint).visibility = View.GONE
            findViewById<TextView>(R.id.tv_style).visibility = View.GONE
            if (planType == CoachPlanTypeEnum.COACH_DSR.planType) {
                findViewById<Group>(R.id.group_user).visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_user).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_user).visibility = View.GONE
            } else if (planType == CoachPlanTypeEnum.INSPECT.planType) {
                findViewById<Group>(R.id.group_user).visibility = View.GONE
                findViewById<EditText>(R.id.et_user).visibility = View.GONE
                findViewById<TextView>(R.id.tv_user).visibility = View.GONE
            } else if (planType == CoachPlanTypeEnum.SUPER_COACH.planType || planType == CoachPlanTypeEnum.SUPER_COACH_ONLINE.planType ||
                planType == CoachPlanTypeEnum.COACH.planType || planType == CoachPlanTypeEnum.AGILE_MENTOR.planType ||
                planType == CoachPlanTypeEnum.KEY_DIALOGUE.planType || planType == CoachPlanTypeEnum.COACH_ONLINE.planType ||
                planType == CoachPlanTypeEnum.AGILE_MENTOR_ONLINE.planType || planType == CoachPlanTypeEnum.KEY_DIALOGUE_ONLINE.planType
            ) {
                findViewById<Group>(R.id.group_user).visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_user).visibility = View.GONE
                findViewById<TextView>(R.id.tv_user).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_style_hint).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_style).visibility = View.VISIBLE
            } else {
                findViewById<Group>(R.id.group_user).visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_user).visibility = View.GONE
                findViewById<TextView>(R.id.tv_user).visibility = View.VISIBLE
            }
        } else {
            findViewById<Group>(R.id.group_template).visibility = View.GONE
            findViewById<Group>(R.id.group_user).visibility = View.GONE
            findViewById<EditText>(R.id.et_user).visibility = View.GONE
            findViewById<TextView>(R.id.tv_user).visibility = View.GONE
            findViewById<TextView>(R.id.tv_style_hint).visibility = View.GONE
            findViewById<TextView>(R.id.tv_style).visibility = View.GONE
        }
    }

    /**
     * Create mode: the fields are editable and only the right button is shown, as save.
     */
    private fun initForCreate() {
        displayArrow(true)
        findViewById<Button>(R.id.btn_left).let {
            it.visibility = View.GONE
        }
        findViewById<Button>(R.id.btn_right).let {
            it.visibility = View.VISIBLE
            it.text = "保存"
        }
        // Checks run in order: plan type, then, for template types, a template and (except for
        // INSPECT) a user. The first missing one toasts that field's hint text and aborts before
        // savePlan.
        findViewById<Button>(R.id.btn_right).setOnClickListener {
            if (mViewModel.selectedPlanType == null) {
                toast(this, findViewById<TextView>(R.id.tv_type).hint.toString())
                return@setOnClickListener
            }
            if (hasTemplate(mViewModel.selectedPlanType?.id)) {
                if (mViewModel.selectedTemplateType == null) {
                    toast(this, findViewById<TextView>(R.id.tv_template).hint.toString())
                    return@setOnClickListener
                }
                if (mViewModel.selectedPlanType?.id != CoachPlanTypeEnum.INSPECT.planType && mViewModel.selectedUserInfo == null) {
                    toast(this, findViewById<TextView>(R.id.tv_user).hint.toString())
                    return@setOnClickListener
                }
            }
            mViewModel.savePlan()
        }
    }

    /**
     * Read-only mode hides both buttons and disables the pickers first; a status helper may then
     * re-show the right button. Only counselee helpers are used, so no edit action is offered, and
     * TIME_OUT passes true to force the disabled state.
     */
    private fun initForView() {
        displayArrow(false)
        findViewById<Button>(R.id.btn_left).let {
            it.visibility = View.GONE
        }
        findViewById<Button>(R.id.btn_right).let {
            it.visibility = View.GONE
        }
        if (mViewModel.coachPlanDto?.planStatus == CoachStatusEnum.NONE.type) {
            initForCounseleeNone()
        } else if (mViewModel.coachPlanDto?.planStatus == CoachStatusEnum.ING.type) {
            initForCoundeleeIng()
        } else if (mViewModel.coachPlanDto?.planStatus == CoachStatusEnum.DONE.type) {
            initForDone()
        } else if (mViewModel.coachPlanDto?.planStatus == CoachStatusEnum.TIME_OUT.type) {
            initForTimeout(true)
        } else {
            displayArrow(false)
            findViewById<Button>(R.id.btn_left).let {
                it.visibility = View.GONE
            }
            findViewById<Button>(R.id.btn_right).let {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Counselee of a plan that has not started: only a disabled right button is shown.
     */
    private fun initForCounseleeNone() {
        displayArrow(false)
        findViewById<Button>(R.id.btn_left).let {
            it.visibility = View.GONE
        }
        findViewById<Button>(R.id.btn_right).let {
            it.visibility = View.VISIBLE
            it.text = "等待辅导"
        }
        findViewById<Button>(R.id.btn_right).let {
            it.isEnabled = false
        }
    }

    /**
     * Mentor of a plan that has not started: the right button switches this same screen into
     * update mode without reloading.
     */
    private fun initForMentorNone() {
        displayArrow(false)
        findViewById<Button>(R.id.btn_left).let {
            it.visibility = View.GONE
        }
        findViewById<Button>(R.id.btn_right).let {
            it.visibility = View.VISIBLE
            it.text = "更改计划"
        }
        findViewById<Button>(R.id.btn_right).setOnClickListener {
            initForMentorUpdate()
        }
    }

    /**
     * Mentor of a running plan: the left button switches to update mode, and the right button
     * starts report entry through startEdit.
     */
    private fun initForMentorIng() {
        displayArrow(false)
        findViewById<Button>(R.id.btn_left).let {
            it.visibility = View.VISIBLE
            it.text = "更改计划"
        }
        findViewById<Button>(R.id.btn_right).let {
            it.visibility = View.VISIBLE
            it.text = "填写报告"
        }
        findViewById<Button>(R.id.btn_left).setOnClickListener {
            initForMentorUpdate()
        }
        findViewById<Button>(R.id.btn_right).setOnClickListener {
            startEdit()
        }
    }

    private fun initForCoundeleeIng() {
        displayArrow(false)
        findViewById<Button>(R.id.btn_left).let {
            it.visibility = View.GONE
        }
        findViewById<Button>(R.id.btn_right).let {
            it.visibility = View.VISIBLE
            it.isEnabled = false
            it.text = "等待辅导"
        }
    }

    /**
     * Finished plan: the right button opens the template screen with isDone true; a null mentor or
     * counselee name is passed as an empty string.
     */
    private fun initForDone() {
        displayArrow(false)
        findViewById<Button>(R.id.btn_left).let {
            it.visibility = View.GONE
        }
        findViewById<Button>(R.id.btn_right).let {
            it.visibility = View.VISIBLE
            it.isEnabled = true
            it.text = "查看辅导"
        }
        findViewById<Button>(R.id.btn_right).setOnClickListener {
            mViewModel.coachPlanDto?.let {
                CoachTemplateActivity.start(
                    this,
                    it.id,
                    null,
                    templateType = it.templateType,
                    templateName = it.planTemplateName,
                    mentorName = it.mentorName ?: "",
                    counseleeName = it.counseleeName ?: "",
                    coachingTime = TimeUtils.format(it.coachingTime, "yyyy-MM-dd"),
                    isDone = true
                )
            }
        }
    }

    /**
     * Report entry is offered only when not viewing and canFillReport is exactly true; otherwise
     * the button is disabled and its listener is cleared, so a handler set by an earlier pass
     * cannot fire.
     */
    private fun initForTimeout(isView: Boolean = false) {
        displayArrow(false)
        findViewById<Button>(R.id.btn_left).let {
            it.visibility = View.GONE
        }
        findViewById<Button>(R.id.btn_right).let {
            it.visibility = View.VISIBLE
            if (!isView && mViewModel.coachPlanDto?.canFillReport == true) {
                it.isEnabled = true
                it.text = "填写报告"
                findViewById<Button>(R.id.btn_right).setOnClickListener {
                    startEdit()
                }
            } else {
                it.isEnabled = false
                it.text = "未进行"
                findViewById<Button>(R.id.btn_right).setOnClickListener(null)
            }
        }
    }

    /**
     * Picks the report path. Super-coach types ask the view model first, and the answer arrives
     * through the CanFillReportObserver registered in onCreate. INSPECT with no counselee name
     * first opens the member picker, which onActivityResult continues. All other plans open the
     * template screen directly.
     */
    private fun startEdit() {
        mViewModel.coachPlanDto?.let {
            if (it.planType == CoachPlanTypeEnum.SUPER_COACH.planType || it.planType == CoachPlanTypeEnum.SUPER_COACH_ONLINE.planType) {
                mViewModel.superCoachCanFillReport()
            } else if (it.planType == CoachPlanTypeEnum.INSPECT.planType && it.counseleeName.isNullOrEmpty()) {
                CoachSelectMemberActivity.start(this, it)
            } else {
                CoachTemplateActivity.start(
                    this,
                    it.id,
                    null,
                    templateType = it.templateType,
                    templateName = it.planTemplateName,
                    mentorName = it.mentorName ?: "",
                    counseleeName = it.counseleeName ?: "",
                    coachingTime = TimeUtils.format(it.coachingTime, "yyyy-MM-dd")
                )
            }
        }
    }

    /**
     * Update mode: both buttons are shown, the left one deleting through DeleteClickListener and
     * the right one validating before updatePlan.
     */
    private fun initForMentorUpdate() {
        displayArrow(true)
        findViewById<Button>(R.id.btn_left).let {
            it.visibility = View.VISIBLE
            it.text = "删除"
        }
        findViewById<Button>(R.id.btn_right).let {
            it.visibility = View.VISIBLE
            it.text = "保存"
        }
        findViewById<Button>(R.id.btn_left).setOnClickListener(DeleteClickListener(this))
        findViewById<Button>(R.id.btn_right).setOnClickListener {
            if (mViewModel.selectedPlanType == null) {
                toast(this, findViewById<TextView>(R.id.tv_type).hint.toString())
                return@setOnClickListener
            }
            // Unlike create mode, INSPECT skips both the template check and the user check here.
            if (hasTemplate(mViewModel.selectedPlanType?.id)) {
                if (mViewModel.selectedPlanType?.id != CoachPlanTypeEnum.INSPECT.planType) {
                    if (mViewModel.selectedTemplateType == null) {
                        toast(this, findViewById<TextView>(R.id.tv_template).hint.toString())
                        return@setOnClickListener
                    }
                    if (mViewModel.selectedUserInfo == null) {
                        toast(this, findViewById<TextView>(R.id.tv_user).hint.toString())
                        return@setOnClickListener
                    }
                }
            }
            mViewModel.updatePlan()
        }
    }

    /**
     * Toggles whether the fields can be edited. Resource id 0 removes the trailing arrow drawable,
     * et_user is enabled and given a hint only when editable, and click listeners are attached or
     * removed, so read-only modes cannot open pickers.
     */
    private fun displayArrow(visible: Boolean) {
        val id = if (visible) R.drawable.icon_arrow_right else 0
        findViewById<TextView>(R.id.tv_type).setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            id,
            0
        )
        findViewById<TextView>(R.id.tv_style).setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            id,
            0
        )
        findViewById<TextView>(R.id.tv_template).setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            id,
            0
        )
        findViewById<TextView>(R.id.tv_user).setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            id,
            0
        )
        findViewById<EditText>(R.id.et_user).let {
            it.isEnabled = visible
            if (visible) {
                it.hint = "请输入被辅导人"
            } else {
                it.hint = ""
            }
        }
        if (visible) {
            findViewById<TextView>(R.id.tv_type).setOnClickListener {
                mViewModel.getPlanType()
            }
            // The template picker needs a plan type first, because getTemplateType is queried by
            // the selected type's id.
            findViewById<TextView>(R.id.tv_template).setOnClickListener {
                if (mViewModel.selectedPlanType == null) {
                    toast(this, findViewById<TextView>(R.id.tv_type).hint.toString())
                } else {
                    mViewModel.selectedPlanType?.let {
                        mViewModel.getTemplateType(it.id)
                    }
                }
            }
            // The user picker needs a template first; the template's typeValue decides between the
            // TEA_WHOLESALE dialog and CoachSelectUserActivity.
            findViewById<TextView>(R.id.tv_user).setOnClickListener {
                if (mViewModel.selectedTemplateType == null) {
                    toast(this, findViewById<TextView>(R.id.tv_template).hint.toString())
                } else {
                    mViewModel.selectedTemplateType?.let { bean ->
                        if (bean.typeValue == TemplateTypeEnum.TEA_WHOLESALE.templateType) {
                            mTeaWholesaleUserSelectTypeDialog.show()
                        } else {
                            CoachSelectUserActivity.start(
                                this,
                                bean.id,
                                mViewModel.date,
                                1
                            )
                        }
                    }

                }
            }
            // Style changes are handled by DisplayArrowClickListener and are possible only in
            // editable modes.
            findViewById<TextView>(R.id.tv_style).setOnClickListener(DisplayArrowClickListener(this))
        } else {
            findViewById<TextView>(R.id.tv_type).setOnClickListener(null)
            findViewById<TextView>(R.id.tv_template).setOnClickListener(null)
            findViewById<TextView>(R.id.tv_user).setOnClickListener(null)
            findViewById<TextView>(R.id.tv_style).setOnClickListener(null)
        }
    }

    /**
     * True only for the eleven listed plan types. For any other id, setUserVisible hides the
     * template and user rows, and both save handlers skip the template and user checks.
     */
    private fun hasTemplate(typeId: Long?): Boolean {
        if (typeId == CoachPlanTypeEnum.SUPER_COACH.planType
            || typeId == CoachPlanTypeEnum.SUPER_COACH_ONLINE.planType
            || typeId == CoachPlanTypeEnum.COACH.planType
            || typeId == CoachPlanTypeEnum.COACH_DSR.planType
            || typeId == CoachPlanTypeEnum.HIGH_COACH.planType
            || typeId == CoachPlanTypeEnum.INSPECT.planType
            || typeId == CoachPlanTypeEnum.AGILE_MENTOR.planType
            || typeId == CoachPlanTypeEnum.KEY_DIALOGUE.planType
            || typeId == CoachPlanTypeEnum.COACH_ONLINE.planType
            || typeId == CoachPlanTypeEnum.AGILE_MENTOR_ONLINE.planType
            || typeId == CoachPlanTypeEnum.KEY_DIALOGUE_ONLINE.planType
        ) {
            return true
        }
        return false
    }

    /**
     * Routes results by request code. 8427 with RESULT_OK stores the picked user and shows its
     * nickName; 1923 reloads the plan; 1925 continues to customer selection; 1930 opens the
     * template screen for report entry.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 8427 && resultCode == Activity.RESULT_OK) {
            // a user was picked
            val dto = data?.getParcelableExtra<UserInfoDto>("UserInfoDto")
            mViewModel.selectedUserInfo = dto
            findViewById<TextView>(R.id.tv_user).text = dto?.nickName
        } else if (requestCode == 1923) {
            // Runs whatever the result code is, so planLiveDate re-runs initViewWithData with the
            // reloaded plan.
            mViewModel.getPlan()
        } else if (requestCode == 1925 && resultCode == Activity.RESULT_OK) {
            // a member was picked, go on to pick the customer
            val memberDto = data?.getParcelableExtra<MemberDto>("MemberDto")
            // Without a MemberDto or a loaded plan nothing follows, and the user stays on this
            // screen.
            if (memberDto != null) {
                mViewModel.coachPlanDto?.let {
                    CoachSelectCustomerActivity.start(this, it, memberDto)
                }
            }
        } else if (requestCode == 1930 && resultCode == Activity.RESULT_OK) {
            // Unlike the finished-plan path, isDone is left at its default here, so the template
            // screen opens for entry rather than review.
            mViewModel.coachPlanDto?.let {
                CoachTemplateActivity.start(
                    this,
                    it.id,
                    null,
                    templateType = it.templateType,
                    templateName = it.planTemplateName,
                    mentorName = it.mentorName ?: "",
                    counseleeName = it.counseleeName ?: "",
                    coachingTime = TimeUtils.format(it.coachingTime, "yyyy-MM-dd")
                )
            }
        }
    }
}
