/*
 * Shows the user's case drafts in a paged list. LoadMoreHelper asks the view model for pages and
 * takes the results back from draftLiveData. Row buttons open an editor or the preview, or ask the
 * view model to release or delete the draft. When a release or delete succeeds, the row with the
 * same id is removed. An edited draft that comes back through onActivityResult replaces its row in
 * place.
 */
package com.raldeto.ufs.ui.community.casecenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.raldeto.ufs.LoadMoreHelper
import com.raldeto.ufs.OnLoadMoreListener
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum

class CaseDraftActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CaseDraftActivity::class.java))
        }
    }

    private val mViewModel by lazy {
        // The view model is scoped to this activity, so it survives configuration changes.
        ViewModelProviders.of(this).get(CaseDraftViewModel::class.java)
    }

    private val mAdapter by lazy {
        CaseDraftAdapter().apply {
            setOnItemChildClickListener { adapter, view, position ->
                val item = adapter.getItem(position) as CaseDto
                when (view.id) {
                    R.id.btn_edit_content -> {
                        CaseRichEditorActivity.start(this@CaseDraftActivity, item)
                    }
                    R.id.btn_edit_attr -> {
                        CaseEditActivity.start(this@CaseDraftActivity, item)
                    }
                    R.id.btn_edit_preview -> {
                        CaseCenterPreviewActivity.start(this@CaseDraftActivity, item)
                    }
                    R.id.btn_release -> {
                        mViewModel.releaseCase(item)
                    }
                    R.id.btn_delete -> {
                        // Deletion runs only after confirmation. The negative button has no
                        // listener and only closes the dialog.
                        AlertDialog.Builder(this@CaseDraftActivity)
                            .setMessage("是否删除草稿？")
                            .setPositiveButton("确定") { dialog, which ->
                                mViewModel.deleteCase(item)
                            }
                            .setNegativeButton("取消", null)
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Created lazily, so findViewById runs on first use in onCreate, which comes after
     * setContentView.
     */
    private val mLoadMoreHelper by lazy {
        LoadMoreHelper<CaseDto>(
            findViewById<RecyclerView>(R.id.recycler_view),
            findViewById<SmartRefreshLayout>(R.id.refresh_layout),
            object : OnLoadMoreListener {
                override fun loadMore(page: Int) {
                    mViewModel.getCaseDraft(page)
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_case_draft)

        mViewModel.draftLiveData.observe(this, Observer {
            mLoadMoreHelper.process(it)
        })
        mViewModel.releaseLiveData.observe(this, Observer {
            checkState(it)
            // On success the returned dto's id finds the row. If no row has that id, indexOfFirst
            // gives -1 and nothing is removed.
            if (it.state == HttpStateEnum.SUCCESS) {
                val index = mAdapter.data.indexOfFirst { caseDto ->
                    caseDto.id == it.t!!.id
                }
                if (index >= 0) mAdapter.remove(index)
            }
        })
        // Handled the same way as release: a successful result removes the row whose id matches
        // the returned dto.
        mViewModel.deleteLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                val index = mAdapter.data.indexOfFirst { caseDto ->
                    caseDto.id == it.t!!.id
                }
                if (index >= 0) mAdapter.remove(index)
            }
        })
        // The adapter is attached before invalidate so the first page has somewhere to go.
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        mLoadMoreHelper.invalidate()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //编辑完成
        if (resultCode == Activity.RESULT_OK &&
            (requestCode == 1234 || requestCode == 1231)) {
            data?.getParcelableExtra<CaseDto>("CaseDto")?.let {
                // The loop goes through all rows, so every row with the matching id is replaced,
                // not just the first.
                mAdapter.data.forEachIndexed { index, caseDto ->
                    if (caseDto.id == it.id) {
                        mAdapter.setData(index, it)
                    }
                }
            }
        }
    }
}
