/*
 * Shows one coaching report template, either to fill in or read-only, inside a screen that picks
 * its fragment by template type. Callers open it through start, which packs the plan, template,
 * people, time and done flag into the intent. The lazy fields read those values back under the
 * same keys. onCreate sets the title and the rule button, then places the chosen fragment. Unless
 * the report is done, onCreate routes the commit and draft buttons to that fragment through
 * TemplateInterFace.
 */
package com.raldeto.ufs.ui.coach.template

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.lib.widget.TitleView
import com.raldeto.ufs.ui.coach.CoachRuleFragment

import android.app.Activity

class CoachTemplateActivity : BaseActivity() {
    /**
     * If an extra is absent, the ids default to -1 and the template type to 0. Each value is read
     * from the intent on first use.
     */
    private val mPlanId by lazy { intent.getLongExtra("PlanId", -1) }
    private val mTemplateId by lazy { intent.getLongExtra("TemplateId", -1) }
    private val mTemplateType by lazy { intent.getLongExtra("TemplateType", 0) }
    private val mTemplateName by lazy { intent.getStringExtra("TemplateName") }
    private val mMentorName by lazy { intent.getStringExtra("MentorName") }
    private val mCounseleeName by lazy { intent.getStringExtra("CounseleeName") }
    private val mTime by lazy { intent.getStringExtra("Time") }
    private val mIsDone by lazy { intent.getBooleanExtra("IsDone", false) }
    private lateinit var mTemplateFragment: TemplateInterFace
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coach_template)
        findViewById<TitleView>(R.id.title_view).setTitleText(TemplateTypeEnum.check(mTemplateType).title)
        // Five template types (high coach, inspect, tea FOH, dialogue offline and online) hide the
        // right title button. Every other type gets a button that opens CoachRuleFragment.
        if (mTemplateType != TemplateTypeEnum.HIGH_COACH.templateType && mTemplateType != TemplateTypeEnum.INSPECT.templateType && mTemplateType != TemplateTypeEnum.TEA_FOH.templateType && mTemplateType != TemplateTypeEnum.DIALOGUE_OFFLINE.templateType && mTemplateType != TemplateTypeEnum.DIALOGUE_ONLINE.templateType) {
            findViewById<TitleView>(R.id.title_view).setRightButtonListener {
                val dialog = CoachRuleFragment.newInstance()
                dialog.show(
                    supportFragmentManager,
                    TemplateTypeEnum.check(mTemplateType)
                )
            }
        } else {
            findViewById<TitleView>(R.id.title_view).hasRightButton(false)
        }
        // INSPECT and KA each get their own fragment, and every other type falls back to the form
        // fragment. All three take the same seven arguments.
        val fragment: Fragment = if (mTemplateType == TemplateTypeEnum.INSPECT.templateType) {
            CoachTemplateInspectFragment.newInstance(
                mPlanId,
                mTemplateId,
                mTemplateType,
                mMentorName,
                mCounseleeName,
                mTime,
                mIsDone
            )
        } else if (mTemplateType == TemplateTypeEnum.KA.templateType) {
            CoachTemplateKaFragment.newInstance(
                mPlanId,
                mTemplateId,
                mTemplateType,
                mMentorName,
                mCounseleeName,
                mTime,
                mIsDone
            )
        } else {
            CoachTemplateFormFragment.newInstance(
                mPlanId,
                mTemplateId,
                mTemplateType,
                mMentorName,
                mCounseleeName,
                mTime,
                mIsDone
            )
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, fragment)
            .commit()
        // This cast holds only if every fragment chosen above implements TemplateInterFace. The
        // commit above is asynchronous, so the fragment may not be attached yet.
        mTemplateFragment = fragment as TemplateInterFace
        // A done report is read-only, so both buttons are hidden and get no listeners.
        if (mIsDone) {
            findViewById<Button>(R.id.btn_commit).visibility = View.GONE
            findViewById<Button>(R.id.btn_draft).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.btn_commit).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_draft).visibility = View.VISIBLE
            // The confirmation dialog appears only when check() passes. Only its positive button
            // calls checkAndCommit, and cancelling does nothing.
            findViewById<Button>(R.id.btn_commit).setOnClickListener {
                if (mTemplateFragment.check()) {
                    AlertDialog.Builder(this@CoachTemplateActivity)
                        .setMessage("确认提交报告?")
                        .setPositiveButton("确认") { _, _ -> mTemplateFragment.checkAndCommit() }
                        .setNegativeButton("取消", null)
                        .show()
                }
            }

            // Saving a draft does not run check(), so incomplete forms can be saved.
            findViewById<Button>(R.id.btn_draft).setOnClickListener {
                mTemplateFragment.saveDraft()
            }
        }
    }

    companion object {
        /**
         * This code comes back with the result through startActivityForResult, so the calling
         * activity can recognise it.
         */
        const val REQUEST_CODE = 1923

        /**
         * The context has to be an Activity so the result can come back to it. The extra keys must
         * match the ones the lazy fields read, and isDone defaults to an editable report.
         */
        fun start(
            context: Activity,
            planId: Long?,
            templateId: Long?,
            templateType: Long,
            templateName: String?,
            mentorName: String,
            counseleeName: String,
            coachingTime: String,
            isDone: Boolean = false
        ) {
            val intent = Intent(context,
                CoachTemplateActivity::class.java)
            intent.putExtra("PlanId", planId)
            intent.putExtra("TemplateId", templateId)
            intent.putExtra("TemplateType", templateType)
            intent.putExtra("TemplateName", templateName)
            intent.putExtra("MentorName", mentorName)
            intent.putExtra("CounseleeName", counseleeName)
            intent.putExtra("Time", coachingTime)
            intent.putExtra("IsDone", isDone)
            context.startActivityForResult(intent,
                REQUEST_CODE
            )
        }
    }
}
