/*
 * Lets the user edit a question's supplementary text and returns the saved text to the screen that
 * opened it. The editor is filled from the intent. Tapping the title bar's right text sends the
 * current text through the view model. When the request succeeds, the text sent is returned as the
 * result and the screen closes; when it fails, a toast shows the message. supplyContentNew is set
 * on each tap, before the request, and is read once success arrives.
 */
package com.raldeto.ufs.ui.community.questionanswer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.InputTools
import com.raldeto.ufs.widget.toast
import kotlinx.android.synthetic.main.activity_question_answer_detail_edit.*

class QuestionAnswerDetailEditActivity : BaseActivity() {
    // Defaults to -1 when the extra is absent; taps then send nothing.
    private val questionId by lazy { intent.getLongExtra("questionId", -1) }
    private val supplyContent by lazy { intent.getStringExtra("supplyContent") }
    private val mViewModel by lazy { ViewModelProviders.of(this).get(QuestionAnswerDetailEditViewModel::class.java) }
    private var supplyContentNew = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_answer_detail_edit)
        et_supply_content.setText(supplyContent)
        supplyContentNew = supplyContent.toString()
        title_view.setRightTextListener(View.OnClickListener {
            // Captured at tap time, so the result holds exactly the text that was sent, even if
            // the field changes while the request runs.
            supplyContentNew = et_supply_content.text.toString()
            if (questionId != -1L) {
                mViewModel.editQuestion(questionId, supplyContentNew)
            }
        })
        // Every state goes through checkState; only SUCCESS and ERROR get extra handling here.
        mViewModel.mEditViewModel.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                val mIntent = Intent()
                // The caller reads the new text under this key.
                mIntent.putExtra("SupplyContentNew", supplyContentNew)
                setResult(Activity.RESULT_OK, mIntent)
                InputTools.HideKeyboard(et_supply_content)
                finish()
            } else if (it.state == HttpStateEnum.ERROR) {
                toast(it.msg)
            }
        })
        et_supply_content.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Only warns, on every change once the length reaches 300; the text itself is not
                // cut here.
                if (et_supply_content.length()>=300){
                    toast("最多输入300个字符")
                }
            }

        })
    }
}
