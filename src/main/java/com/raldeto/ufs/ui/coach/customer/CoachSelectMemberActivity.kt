/*
 * Lets the user pick a member from a searchable list. start opens it for result with a
 * CoachPlanDto extra, and a tap returns the tapped MemberDto under "MemberDto" with RESULT_OK,
 * then closes. onCreate registers the observer and attaches the adapter before calling getMember.
 * Both the loaded list and each search result come back through memberLiveData and replace the
 * adapter data.
 */
package com.raldeto.ufs.ui.coach.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.coach.CoachPlanDto
import com.raldeto.ufs.widget.SpaceItemDecoration

class CoachSelectMemberActivity : BaseActivity() {

    /**
     * The default provider is used, so the view model is built without arguments.
     */
    private val mViewModel by lazy { ViewModelProviders.of(this).get(CoachSelectMemberViewModel::class.java) }
    private val mAdapter by lazy {
        CoachSelectMemberAdapter().apply {
            // The position indexes the data currently shown, which may be a filtered list.
            setOnItemClickListener { adapter, _, position ->
                setResult(Activity.RESULT_OK, Intent().putExtra("MemberDto", adapter.data[position] as MemberDto))
                finish()
            }
            // This view appears when the list is empty, for example when a search matches nothing.
            emptyView = LayoutInflater.from(this@CoachSelectMemberActivity).inflate(R.layout.layout_empty, null)
        }
    }

    companion object {
        /**
         * The caller compares this code in onActivityResult to recognise this screen's result.
         */
        const val REQUEST_CODE = 1925
        fun start(context: Activity, coachPlanDto: CoachPlanDto) {
            context.startActivityForResult(Intent(context, CoachSelectMemberActivity::class.java)
                    .putExtra("CoachPlanDto", coachPlanDto), REQUEST_CODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coach_select_member)
        mViewModel.memberLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                // A success with a null list keeps the rows already shown.
                it.t?.let { list -> mAdapter.replaceData(list) }
            }
        })
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(SpaceItemDecoration(this, 1f))

        findViewById<EditText>(R.id.search_view).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every text change, each keystroke included, triggers a new search.
                mViewModel.search(s.toString())
            }
        })
        mViewModel.getMember()

    }

}
