package com.raldeto.ufs.ui.course.ware.exam

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import com.raldeto.ufs.R
import com.raldeto.ufs.lib.utils.SpUtils

/**
 * Explains the marks shown when checking exam answers. Ticking "不再提示" writes
 * "check_scores_alert" false, so CouresewareExamActivity does not show it again.
 */
class CheckScoresAlertDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_check_scores_hint)
        findViewById<TextView>(R.id.btn_check_scores_ok).setOnClickListener {
            if (findViewById<CheckBox>(R.id.cb_check_scores_never).isChecked) {
                SpUtils.putBoolean("check_scores_alert", false)
            }
            dismiss()
        }
    }
}
