/*
 * Lets the user pick exactly four customers for a member being checked under a coach plan, then
 * saves the choice and returns RESULT_OK to the caller. Callers open it through start, and the
 * ViewModel factory reads back the intent extras that start puts in. onCreate wires two LiveData
 * streams: the customer list feeds the adapter, and a successful commit ends the screen. The
 * selection lives in the ViewModel's customerDtoSet. The adapter's click handler edits this set,
 * and its predicate reads it to draw each row's checked state.
 */
package com.raldeto.ufs.ui.coach.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.coach.CoachPlanDto
import com.raldeto.ufs.widget.toast

class CoachSelectCustomerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coach_select_customer)
        // Any state other than success stops after checkState and leaves the current rows in
        // place. A null payload on success also leaves them unchanged.
        mViewModel.customerLiveData.observe(this, Observer {
            checkState(it)
            if (it.state != HttpStateEnum.SUCCESS) {
                return@Observer
            }
            it.t?.let {
                mAdapter.replaceData(it)
            }
        })

        mViewModel.commitLiveData.observe(this, Observer {
            checkState(it)
            if (it.state != HttpStateEnum.SUCCESS) {
                return@Observer
            }
            setResult(Activity.RESULT_OK)
            finish()
        })

        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter

        findViewById<EditText>(R.id.search_view).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke starts a search with the full current text, which becomes an
                // empty string once the field is cleared.
                mViewModel.search(s.toString())
            }

        })

        findViewById<Button>(R.id.btn_edit).setOnClickListener {
            // Exactly MAX_CUSTOMER picks are required. With 3 selected, the toast asks for 4 and
            // nothing is saved. More than 4 cannot happen because the row handler caps the set.
            if (mViewModel.customerDtoSet.size != MAX_CUSTOMER) {
                toast(this, "请选择${MAX_CUSTOMER}个客户")
                return@setOnClickListener
            }
            mViewModel.saveInfo()
        }
        findViewById<TextView>(R.id.tv_member).text = "被检查人：${mViewModel.memberDto.players}"
        mViewModel.getCustomer()
    }

    internal val mViewModel by lazy {
        // ViewModelProviders returns the existing ViewModel when the activity is recreated. The
        // factory and its intent reads therefore run only the first time, and the selection set
        // survives rotation.
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                val memberDto = intent.getParcelableExtra<MemberDto>("MemberDto")
                val coachPlanDto = intent.getParcelableExtra<CoachPlanDto>("CoachPlanDto")
                return CoachSelectCustomerViewModel(coachPlanDto, memberDto) as T
            }

        }).get(CoachSelectCustomerViewModel::class.java)
    }
    private val MAX_CUSTOMER = 4
    private val mAdapter by lazy {
        CoachSelectCustomerAdapter({
            mViewModel.customerDtoSet.contains(it)
        }).apply {
            setOnItemChildClickListener { adapter, _, position ->
                val dto = adapter.data[position] as CustomerDto
                // Tapping a row toggles that customer. A selected customer is removed; an
                // unselected one is added only while fewer than MAX_CUSTOMER are held. A fifth
                // pick shows a toast and changes nothing.
                if (mViewModel.customerDtoSet.contains(dto)) {
                    mViewModel.customerDtoSet.remove(dto)
                } else {
                    if (mViewModel.customerDtoSet.size < MAX_CUSTOMER) {
                        mViewModel.customerDtoSet.add(dto)
                    } else {
                        toast(this@CoachSelectCustomerActivity, "只能选择${MAX_CUSTOMER}个客户")
                    }
                }
                // Only this row is redrawn, so the predicate re-reads the set and refreshes that
                // row's checked state.
                adapter.notifyItemChanged(position)
            }
            setEmptyView(LayoutInflater.from(this@CoachSelectCustomerActivity).inflate(R.layout.layout_empty, null))
        }
    }

    companion object {
        const val REQUEST_CODE = 1930
        fun start(
                context: Activity,
                coachPlanDto: CoachPlanDto,
                memberDto: MemberDto
        ) {
            val intent = Intent(context, CoachSelectCustomerActivity::class.java)
            intent.putExtra("MemberDto", memberDto)
            intent.putExtra("CoachPlanDto", coachPlanDto)
            // The result comes back with REQUEST_CODE in the caller's onActivityResult. RESULT_OK
            // is set only after a successful commit.
            context.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
