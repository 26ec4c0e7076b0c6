/*
 * Shows the user's certifications one at a time in a snapping pager and saves the current image to
 * the device. ViewModel LiveData fills the adapter, and a scroll listener keeps the index, name
 * and time labels matched to the first completely visible item. The save button checks storage
 * permissions first; after a grant, EasyPermissions calls onPermissionsGranted, which runs save.
 * Saving fetches the image through Glide on an IO thread and copies it under DCIM/Camera.
 */
package com.raldeto.ufs.ui.user.certification

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.utils.TimeUtils
import com.raldeto.ufs.widget.add
import com.raldeto.ufs.widget.toast
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_my_certification.*
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class MyCertificationActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    private val mViewModel by lazy {
        ViewModelProviders.of(this).get(MyCertificationViewModel::class.java)
    }
    private val mAdapter by lazy {
        CertificationAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_certification)

        mViewModel.certificationLiveData.observe(this, Observer {
            checkState(it)

            // Only a successful state with non-null data changes the list; an empty result clears
            // the data but leaves the labels as they were.
            if (it.state == HttpStateEnum.SUCCESS) {
                it.t?.let {
                    val list: MutableList<CertificationDto> = it.toMutableList()
                    mAdapter.replaceData(list)
                    if (mAdapter.data.isNotEmpty()) {
                        // The labels always start on the first item; for example, 5 items show
                        // "1/5" with item 0's name and date.
                        tv_index.text = "1/${mAdapter.data.size}"
                        val item = mAdapter.data[0]
                        tv_name.text = item.name ?: ""
                        tv_time.text = "完成时间：${TimeUtils.format(item.createdAt, "yyyy/MM/dd")}"
                    }
                }
            }
        })

        recycler_view.adapter = mAdapter
        PagerSnapHelper().attachToRecyclerView(recycler_view)
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // This returns -1 while no item is fully in view, such as during a swipe, and the
                // check skips the update then; position 2 of 5 items reads "3/5".
                val pos = layoutManager.findFirstCompletelyVisibleItemPosition()
                if (pos >= 0) {
                    tv_index.text = "${pos + 1}/${mAdapter.data.size}"
                    val item = mAdapter.getItem(pos)
                    if (item != null) {
                        tv_name.text = item.name ?: ""
                        tv_time.text = "完成时间：${TimeUtils.format(item.createdAt, "yyyy/MM/dd")}"
                    }
                }
            }

        })

        mViewModel.getCertification()

        btn_save.setOnClickListener {
            // When both storage permissions are already held, the image saves at once; otherwise
            // the request uses the PERMISSIONS code.
            if (EasyPermissions.hasPermissions(
                    applicationContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                save()
            } else {
                EasyPermissions.requestPermissions(
                    this@MyCertificationActivity,
                    "需要读写本地权限",
                    PERMISSIONS,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        }

    }

    private fun save() {
        val layoutManager = recycler_view.layoutManager as LinearLayoutManager
        // Saves the item that is fully in view; if none is, for example during a swipe, the tap
        // does nothing.
        val pos = layoutManager.findFirstCompletelyVisibleItemPosition()
        if (pos >= 0) {
            val data = mAdapter.data[pos]
            Single
                .just(data.image)
                .map {
                    // The file name comes from the image string's hash, and copyTo overwrites, so
                    // saving the same image again replaces one file.
                    val file = File(
                        Environment.getExternalStorageDirectory().absolutePath,
                        "/DCIM/Camera/certification_${it.hashCode()}.jpg"
                    )
                    // submit().get() blocks until Glide has the image as a local file, so this map
                    // runs on the io scheduler; the result or the error is toasted on the main
                    // thread.
                    GlideApp.with(this@MyCertificationActivity)
                        .asFile()
                        .load(data.image)
                        .submit()
                        .get()
                        .copyTo(file, true)
                    return@map file
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    toast("图片保存为${it.absolutePath}")
                }, {
                    toast("保存失败")
                })
                .add(mDisposable)
        }
    }

    companion object {
        /**
         * Request code that links the permission request from btn_save to the check in
         * onPermissionsDenied.
         */
        private const val PERMISSIONS = 108
        fun start(context: Context) {
            val intent = Intent(context, MyCertificationActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {
        when (requestCode) {
            PERMISSIONS -> {
                // Only a permanent denial opens the app-settings dialog; after an ordinary denial,
                // the next tap on save asks again.
                if (EasyPermissions.somePermissionPermanentlyDenied(this, perms!!)) {
                    AppSettingsDialog.Builder(this)
                        .setRationale("此功能需要读写本地权限，否则无法正常使用，是否打开设置")
                        .setPositiveButton("是")
                        .setNegativeButton("否")
                        .build()
                        .show()
                }
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {
        // Neither requestCode nor perms is checked, so save runs whenever EasyPermissions reports
        // a grant.
        save()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the system result to EasyPermissions is what triggers the granted and denied
        // callbacks above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
