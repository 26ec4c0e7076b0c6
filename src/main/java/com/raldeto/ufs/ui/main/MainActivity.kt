/*
 * Hosts five tab fragments and runs an in-app update flow. onCreate builds parallel fragment and
 * tab lists, shows the first tab and asks MainViewModel for a version check, a push client id post
 * and a system message. A successful version check needs storage permission before compareVersion
 * posts a code to handler. handleMessage turns those codes into an update dialog, a background APK
 * download with progress, and finally installAPK. Permission answers come back through
 * EasyPermissions callbacks and onActivityResult, which resume the step that was waiting
 * (compareVersion or installAPK).
 */
package com.raldeto.ufs.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.igexin.sdk.PushManager
import com.igexin.sdk.PushService
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.base.BaseFragment
import com.raldeto.ufs.getui.PushIntentService
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.tools.VersionCode
import com.raldeto.ufs.lib.utils.HandlerHolder
import com.raldeto.ufs.lib.utils.NetWorkUtils
import com.raldeto.ufs.lib.utils.Tools
import com.raldeto.ufs.ui.ability.AbilityCenterFragment
import com.raldeto.ufs.ui.community.CommunityFragment
import com.raldeto.ufs.ui.task.LearningTaskFragment
import com.raldeto.ufs.ui.user.UserFragment

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.android.synthetic.main.activity_main.*

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : BaseActivity(), EasyPermissions.PermissionCallbacks, Handler.Callback {

    private val mViewModel by lazy {
        ViewModelProviders.of(this).get(MainViewModel::class.java)
    }

    /**
     * Each fragment getter reuses the fragment the FragmentManager already holds under its TAG,
     * for example after the activity is recreated, and only creates and adds a new one when none
     * is found, so a tab never gets a duplicate instance.
     */
    private val homeFragment by lazy {
        (supportFragmentManager.findFragmentByTag(HomeFragment.TAG)
                ?: HomeFragment.newInstance().also { supportFragmentManager.beginTransaction().add(R.id.content, it, HomeFragment.TAG).commit() })
                as HomeFragment
    }
    private val abilityCenterFragment by lazy {
        (supportFragmentManager.findFragmentByTag(AbilityCenterFragment.TAG)
                ?: AbilityCenterFragment.newInstance().also { supportFragmentManager.beginTransaction().add(R.id.content, it, AbilityCenterFragment.TAG).commit() })
                as AbilityCenterFragment
    }
    private val taskFragment by lazy {
        (supportFragmentManager.findFragmentByTag(LearningTaskFragment.TAG)
                ?: LearningTaskFragment.newInstance().also { supportFragmentManager.beginTransaction().add(R.id.content, it, LearningTaskFragment.TAG).commit() })
                as LearningTaskFragment
    }
    private val communityFragment by lazy {
        (supportFragmentManager.findFragmentByTag(CommunityFragment.TAG)
                ?: CommunityFragment.newInstance().also { supportFragmentManager.beginTransaction().add(R.id.content, it, CommunityFragment.TAG).commit() })
                as CommunityFragment
    }
    private val userFragment by lazy {
        (supportFragmentManager.findFragmentByTag(UserFragment.TAG)
                ?: UserFragment.newInstance("", "").also { supportFragmentManager.beginTransaction().add(R.id.content, it, UserFragment.TAG).commit() })
                as UserFragment
    }
    /**
     * fragments and tabs are parallel lists: index i of one belongs to index i of the other, and
     * showFragment expects exactly five entries in each.
     */
    private val fragments = ArrayList<BaseFragment>()
    private val tabs = ArrayList<TextView>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Reading each lazy property here forces it to be found or added to R.id.content before
        // showFragment(0) hides or shows it.
        fragments.add(homeFragment)
        fragments.add(abilityCenterFragment)
        fragments.add(taskFragment)
        fragments.add(communityFragment)
        fragments.add(userFragment)
        tabs.add(tab_home)
        tabs.add(tab_ability)
        tabs.add(tab_task)
        tabs.add(tab_community)
        tabs.add(tab_user)
        showFragment(0)
        tab_home.setOnClickListener {
            showFragment(0)
        }
        tab_ability.setOnClickListener {
            showFragment(1)
        }
        tab_task.setOnClickListener {
            showFragment(2)
        }
        tab_community.setOnClickListener {
            showFragment(3)
        }
        tab_user.setOnClickListener {
            showFragment(4)
        }
        // On success the result is stored on the view model, because showUpdate and downloadApk
        // later read enforce and downloadLink from mCheckVersionData. compareVersion runs only
        // once read and write storage are granted; otherwise the request uses code PERMISSIONS,
        // and onPermissionsGranted calls compareVersion once the user grants it.
        mViewModel.mCheckVersionLiveData.observe(this, Observer {
            checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                mViewModel.mCheckVersionData = it.t
                newCode = it.t?.version
                if (EasyPermissions.hasPermissions(
                        applicationContext,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    compareVersion()
                } else {
                    EasyPermissions.requestPermissions(
                        this,
                        "需要读写本地权限",
                        PERMISSIONS,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                }
            }
        })
        // A dialog is shown only when the call succeeds and the returned status is 1; any other
        // status, or a null body, shows nothing.
        mViewModel.systemMsgLiveData.observe(this, Observer {
            if (it.state == HttpStateEnum.SUCCESS) {
                val dto = it.t
                val status = dto?.status
                val content = dto?.content
                if (status == 1) {
                    AlertDialog.Builder(this).setMessage(content).setPositiveButton("确定", null).show()
                }
            }
        })
        mViewModel.checkVersion()
        mViewModel.postClientId(PushManager.getInstance().getClientid(this))
        mViewModel.getSystemMsg()
    }

    /**
     * Builds a single transaction that shows the chosen fragment and hides the other four, and
     * marks only the matching tab as selected. For example, position 2 shows taskFragment, hides
     * the rest and selects tab_task.
     */
    private fun showFragment(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        for (index in 0..4) {
            if (index == position) {
                transaction.show(fragments[index])
                tabs[index].isSelected = true
            } else {
                transaction.hide(fragments[index])
                tabs[index].isSelected = false
            }
        }
        transaction.commit()
    }

    /**
     * Push setup, the daily check-in call and the user observer are registered here, not in
     * onCreate; onResume's getUserDetail then feeds mUserLiveData, which drives the badge.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        //init 推送
        PushManager.getInstance().initialize(this.applicationContext, PushService::class.java);
        PushManager.getInstance().registerPushIntentService(this.applicationContext, PushIntentService::class.java)

        mViewModel.mCheckInLiveData.observe(this, Observer {

        })
        mViewModel.dailyCheckIn()
        mViewModel.mUserLiveData.observe(this, Observer {
            // The badge shows the sum of the three unread counts, capped as text: 60 + 50 + 0 =
            // 110 shows "99+", 7 shows "7", and 0 or less hides the badge.
            val numb = it.noticeUnReadCount + it.applyUnReadCount + it.userCertCount
            if (numb > 99) {
                tv_user_msg.text = "99+"
                tv_user_msg.visibility = View.VISIBLE
            } else if (1 <= numb && 99 >= numb) {
                tv_user_msg.text = numb.toString()
                tv_user_msg.visibility = View.VISIBLE
            } else {
                tv_user_msg.visibility = View.GONE
            }
        })
    }

    override fun onResume() {
        super.onResume()
        mViewModel.getUserDetail()
    }

    private var currentCode: String? = null
    private var newCode: String? = null

    /**
     * Both callers reach this only once storage permission is held. It posts what 1 or 2 to
     * handler depending on Tools.checkVersion, and handleMessage opens the update dialog for 1.
     */
    private fun compareVersion() {
        currentCode = VersionCode.getVersionName(this)
        if (Tools.checkVersion(newCode, currentCode))
            handler.sendEmptyMessage(1)
        else
            handler.sendEmptyMessage(2)
    }

    /**
     * Shows nothing when there is no network. The dialog cannot be dismissed by back or outside
     * taps, and when enforce is 1 the cancel button and its divider are hidden, so confirming is
     * the only way out.
     */
    @SuppressLint("InflateParams")
    private fun showUpdate() {
        if (NetWorkUtils.isConnected(this)) {
            val inflate = LayoutInflater.from(this).inflate(R.layout.updata_layout_dialog, null)
            val alertDialog = AlertDialog.Builder(this).create()
            alertDialog.setCancelable(false)
            alertDialog.show()
            alertDialog.window!!.setContentView(inflate)
            val updateCode = inflate.findViewById<TextView>(R.id.update_code)
            updateCode.text = newCode
            val updateSure = inflate.findViewById<TextView>(R.id.update_sure)
            val updateCancel = inflate.findViewById<TextView>(R.id.update_cancel)
            val line = inflate.findViewById<View>(R.id.view_line)
            if (mViewModel.mCheckVersionData?.enforce == 1) {
                line.visibility = View.GONE
                updateCancel.visibility = View.GONE
            } else {
                line.visibility = View.VISIBLE
                updateCancel.visibility = View.VISIBLE
            }
            updateSure.setOnClickListener {
                showProgress()
                alertDialog.dismiss()
            }
            updateCancel.setOnClickListener {
                alertDialog.dismiss()
            }
        }
    }

    /**
     * backstage, mProgress and alertDialog are assigned in showProgress, so handleMessage must not
     * receive download codes before showProgress has run.
     */
    private lateinit var backstage: TextView
    private lateinit var mProgress: ProgressBar
    private lateinit var alertDialog: AlertDialog
    private var cancelFlag: Boolean = false
    /**
     * handler is built from this activity, which implements Handler.Callback. The codes the
     * download thread posts to it are the ones handleMessage switches on, so UI updates stay off
     * the worker thread.
     */
    private val handler = HandlerHolder(this)

    @SuppressLint("InflateParams")
    private fun showProgress() {
        val builder = AlertDialog.Builder(this)
        val inflate = LayoutInflater.from(this).inflate(R.layout.update_layout_progress, null)
        backstage = inflate.findViewById(R.id.update_backstage)
        mProgress = inflate.findViewById(R.id.update_progress)
        builder.setView(inflate)
        alertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.show()
        downloadApk()
    }

    /**
     * The backstage button only closes the progress dialog; the download thread keeps running and
     * still installs when it finishes.
     */
    private fun downloadApk() {
        backstage.setOnClickListener {
            if (alertDialog.isShowing) alertDialog.dismiss()
        }
        val thread = Thread {
            var connection: HttpURLConnection? = null
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            try {
                val downloadLink = mViewModel.mCheckVersionData?.downloadLink
                // An empty or missing link fails at once with DOWNLOAD_FAILED, which closes the
                // progress dialog.
                if (downloadLink.isNullOrEmpty()) {
                    handler.sendEmptyMessage(DOWNLOAD_FAILED)
                    return@Thread
                }

                val url = URL(downloadLink)
                connection = url.openConnection() as HttpURLConnection
                connection.connect()
                // contentLength is -1 when the server sends no length; the progress formula below
                // relies on that to mark the progress as unknown.
                val length: Int = connection.contentLength
                inputStream = connection.inputStream
                // The target directory is created on first use, and any earlier UFS.apk is
                // overwritten by the FileOutputStream.
                val fileDir = File(savePath)
                if (!fileDir.exists()) {
                    fileDir.mkdirs()
                }
                val apkFile = File(saveFileName)
                outputStream = FileOutputStream(apkFile)
                var count = 0
                var readCount = 0
                val buffer = ByteArray(1024 * 1024 * 1)
                // Reads in 1 MiB chunks and reports progress after each read. With length
                // 2,000,000 and count 500,000 the progress is 25. With an unknown length it is -1,
                // which makes the bar indeterminate. A read of zero or less means end of stream,
                // so DOWNLOADED is posted and the loop ends.
                do {
                    readCount = inputStream.read(buffer)
                    count += readCount
                    val progress = if (length > 0) (count.toFloat() / length * 100).toInt() else -1
                    val message = Message()
                    message.what = DOWNLOADING
                    message.arg1 = progress
                    handler.sendMessage(message)
                    if (readCount > 0) {
                        outputStream.write(buffer, 0, readCount)
                    } else {
                        handler.sendEmptyMessage(DOWNLOADED)
                        break
                    }
                } while (!cancelFlag)

                outputStream.close()
                inputStream.close()
            } catch (e: Exception) {
                handler.sendEmptyMessage(DOWNLOAD_FAILED)
                e.printStackTrace()
                return@Thread
            } finally {
                try {
                    outputStream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    inputStream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                connection?.disconnect()
            }

        }
        thread.start()
    }


    /**
     * Runs on the handler's thread for every posted code. Codes 1 and 2 come from compareVersion,
     * while DOWNLOADING, DOWNLOADED and DOWNLOAD_FAILED come from the download thread. The method
     * always returns true, marking each message as handled.
     */
    override fun handleMessage(msg: Message?): Boolean {
        when (msg?.what) {
            1 -> {
                showUpdate()
            }
            2 -> {

            }
            DOWNLOADING -> {
                // A negative arg1 signals an unknown total, so the bar switches to indeterminate
                // mode instead of showing a percentage.
                mProgress.isIndeterminate = msg.arg1 < 0
                mProgress.progress = msg.arg1
                Log.e("progress", "progress = ${msg.arg1}")
            }
            DOWNLOADED -> {
                alertDialog.dismiss()
                installAPK()
            }
            DOWNLOAD_FAILED -> {
                alertDialog.dismiss()
            }
            SUCCESS -> {
                installAPK()
            }
        }
        return true
    }


    /**
     * Can be entered several times: after the download, after the install permission is granted,
     * and after returning from the unknown-sources settings screen. Each entry checks again that
     * the file exists and that installs are allowed, and stops early if not.
     */
    private fun installAPK() {
        val apkFile = File(saveFileName)
        if (!apkFile.exists()) {
            //没有安装包
            return
        }
        //判断是否是8.0Android.0
        if (Build.VERSION.SDK_INT >= 26) {
            // When installs from this app are not allowed on API 26 and above, the request result
            // returns through onRequestPermissionsResult to onPermissionsGranted (install again)
            // or onPermissionsDenied (offer the settings screen).
            val b = packageManager.canRequestPackageInstalls()
            if (!b) {
                //请求安装未知应用来源的权限
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.REQUEST_INSTALL_PACKAGES), INSTALL_PACKAGES_REQUEST_CODE)
                return
            }
        }
        val intent = Intent(Intent.ACTION_VIEW)
        // From API 24 the file is shared through a FileProvider content URI with a read grant, and
        // getUriForFile needs a provider registered under this exact authority. Older versions
        // pass a plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val uriForFile = FileProvider.getUriForFile(this, "com.raldeto.ufs.fileprovider", apkFile)
            intent.setDataAndType(uriForFile, packageArchive)
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), packageArchive)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    }

    /**
     * For storage, the app settings dialog appears only if a permission was permanently denied.
     * For installs, the user is offered the unknown-sources settings screen, and onActivityResult
     * retries installAPK when they return.
     */
    @TargetApi(26)
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>?) {
        when (requestCode) {
            PERMISSIONS -> {
                if (EasyPermissions.somePermissionPermanentlyDenied(this, perms!!)) {
                    AppSettingsDialog.Builder(this)
                        .setRationale("此功能需要读写本地权限，否则无法正常使用，是否打开设置")
                        .setPositiveButton("是")
                        .setNegativeButton("否")
                        .build().show()
                }
            }
            INSTALL_PACKAGES_REQUEST_CODE -> {
                AlertDialog.Builder(this).setMessage("需要安装apk权限,去设置页打开？").setPositiveButton("确定") { _, _ ->
                    val intent1 = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                    startActivityForResult(intent1, GET_UNKNOWN_APP_SOURCES)
                }.setNegativeButton("取消", null).show()
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>?) {
        when (requestCode) {
            PERMISSIONS -> {
                compareVersion()
            }
            INSTALL_PACKAGES_REQUEST_CODE -> {
                installAPK()
            }
        }
    }

    /**
     * Forwarding to EasyPermissions is what routes results to onPermissionsGranted and
     * onPermissionsDenied, including the REQUEST_INSTALL_PACKAGES request made through
     * ActivityCompat.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * The result code is ignored; installAPK itself checks again whether installs are now allowed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GET_UNKNOWN_APP_SOURCES) {
            installAPK()
        }
    }

    companion object {
        /**
         * The download is saved to a fixed path on external storage, which is why storage
         * permission is required before the version comparison.
         */
        private val savePath = "${Environment.getExternalStorageDirectory().absolutePath}/UFS/apk/"
        private val saveFileName = savePath + "UFS.apk"
        private const val packageArchive = "application/vnd.android.package-archive"
        /**
         * Permission and activity request codes must stay distinct from one another. The message
         * codes 100 to 400 must not collide with the literals 1 and 2 that compareVersion posts.
         */
        private const val PERMISSIONS = 101
        private const val GET_UNKNOWN_APP_SOURCES = 12099
        private const val INSTALL_PACKAGES_REQUEST_CODE = 12098
        private const val DOWNLOADING = 100
        private const val DOWNLOADED = 200
        private const val DOWNLOAD_FAILED = 300
        private const val SUCCESS = 400

        /**
         * Convenience launcher; it adds no flags or extras, so the caller's task and back stack
         * decide where the activity lands.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }
}
