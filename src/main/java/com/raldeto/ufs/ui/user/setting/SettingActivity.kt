/*
 * Runs the user settings screen: it opens the password, about and agreement pages, clears cached
 * data, logs out, and checks for an app update, downloads it and installs it. A version check
 * records the installed version name, asks the ViewModel for the server version, gets storage
 * permission if needed and then compares the two. The comparison, the download thread and the
 * dialogs pass control through handler message codes that handleMessage turns into UI steps. The
 * server result in mCheckVersionData, the two version strings and the progress dialog fields are
 * shared across these steps, so each step relies on the previous one having run.
 */
package com.raldeto.ufs.ui.user.setting

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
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
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.raldeto.ufs.App
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.db.DataBaseUtil
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.lib.tools.VersionCode
import com.raldeto.ufs.lib.utils.CleanMessageUtil
import com.raldeto.ufs.lib.utils.HandlerHolder
import com.raldeto.ufs.lib.utils.NetWorkUtils
import com.raldeto.ufs.lib.utils.Tools
import com.raldeto.ufs.widget.toast

import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * The activity is its own click listener, EasyPermissions callback and Handler.Callback, so
 * clicks, permission results and handler messages all end up in methods of this class.
 */
class SettingActivity : BaseActivity(),
    View.OnClickListener,
    EasyPermissions.PermissionCallbacks,
    Handler.Callback {
    /**
     * Request codes for permissions and activity results, plus the message codes that
     * handleMessage matches; the literal codes 1 and 2 used by compareVersion are handled in the
     * same switch.
     */
    companion object {
        private const val PERMISSIONS = 101
        private const val INSTALL_PACKAGES_REQUEST_CODE = 12098
        private const val GET_UNKNOWN_APP_SOURCES = 12099
        private const val DOWNLOADING = 100
        private const val DOWNLOADED = 200
        private const val DOWNLOAD_FAILED = 300
        private const val SUCCESS = 400

        /**
         * MIME type given to the installer intent together with the APK URI.
         */
        private const val packageArchive = "application/vnd.android.package-archive"

        /**
         * Directory under the external storage root; downloadApk creates it if it does not exist
         * before writing the file.
         */
        private val savePath =
            Environment.getExternalStorageDirectory().absolutePath + "/UFS/apk/"

        //保存APK的文件名
        private val saveFileName = savePath + "UFS.apk"
    }

    /**
     * Created lazily on first use and scoped to this activity, so both LiveData observers and the
     * download thread read the same instance.
     */
    private val mViewModel: SettingViewModel by lazy {
        ViewModelProviders.of(this).get(SettingViewModel::class.java)
    }

    /**
     * Assigned only in showProgress; the DOWNLOADING, DOWNLOADED and DOWNLOAD_FAILED branches of
     * handleMessage use these fields, so those messages must not arrive before showProgress has
     * run.
     */
    private lateinit var alertDialog: AlertDialog
    private lateinit var backstage: TextView
    private lateinit var mProgress: ProgressBar

    /**
     * Checked by the download loop after each chunk is written; once true, copying stops without
     * posting DOWNLOADED.
     */
    private var cancelFlag = false

    /**
     * newCode comes from the server response and currentCode from the installed version name;
     * checkVersion sets currentCode before the request, so both are present when compareVersion
     * runs.
     */
    private var newCode: String? = null
    private var currentCode: String? = null

    private val handler = HandlerHolder(this)

    /**
     * The layout must be set before initDate looks up views; click listeners are attached later,
     * in onAttachedToWindow.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initDate()
        initRequestListener()

    }

    /**
     * Any exception from reading the cache size is only printed, and the label keeps its layout
     * text.
     */
    private fun initDate() {
        //获取缓存文件大小
        try {
            val tvCacheSize = findViewById<TextView>(R.id.tv_cache_size)
            tvCacheSize.text = CleanMessageUtil.getTotalCacheSize(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both observers are tied to this activity's lifecycle; checkState sees every result first,
     * and only a successful logout restarts at the login screen.
     */
    private fun initRequestListener() {
        mViewModel.mLogoutLiveData.observe(this, Observer {
            this.checkState(it)
            if (it.state == HttpStateEnum.SUCCESS) {
                App.startNewTaskLogin()
            }
        })

        // A failed check stops here; on success the response and its version are stored for
        // compareVersion, showUpdate and downloadApk.
        mViewModel.mCheckVersionLiveData.observe(this, Observer {
            this.checkState(it)
            if (it.state != HttpStateEnum.SUCCESS) {
                return@Observer
            }
            mViewModel.mCheckVersionData = it.t
            newCode = it.t?.version
            //赋予读写权限
            if (!EasyPermissions.hasPermissions(
                    applicationContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                // When permission is missing, the comparison is deferred: the result goes through
                // onRequestPermissionsResult to onPermissionsGranted, which calls compareVersion.
                EasyPermissions.requestPermissions(
                    this,
                    "需要读写本地权限",
                    PERMISSIONS,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            } else {
                //版本比较操作
                compareVersion()
            }
        })
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_change_password).setOnClickListener(this)    //修改密码
        findViewById<RelativeLayout>(R.id.layout_clear_cache).setOnClickListener(this)    //清除缓存
        findViewById<TextView>(R.id.tv_about).setOnClickListener(this)  //关于UFS
        findViewById<TextView>(R.id.tv_check_version).setOnClickListener(this)  //检查版本更新
        findViewById<TextView>(R.id.tv_sign_out).setOnClickListener(this)   //退出当前账号
        findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_service_agreement).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_gt).setOnClickListener(this)
    }

    /**
     * Listeners are bound here, once the window is attached, rather than in onCreate.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initListener()
    }

    /**
     * A null view or an unknown id matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_change_password -> startActivity(
                Intent(
                    this,
                    ChangePasswordActivity::class.java
                )
            )    //修改密码

            R.id.layout_clear_cache -> //清除缓存
                AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("是否清除缓存?")
                    .setPositiveButton("清空") { _, _ ->
                        Schedulers.io().scheduleDirect {
                            // The file and database clearing runs on an io scheduler thread; the
                            // label reset and toast below run at once and do not wait for it to
                            // finish.
                            CleanMessageUtil.clearAllCache(this)
                            DataBaseUtil.appDatabase.examRecordDao().clean()
                        }
                        // The label is emptied rather than recomputed with getTotalCacheSize.
                        val tvCacheSize = findViewById<TextView>(R.id.tv_cache_size)
                        tvCacheSize.text = null
                        toast("清除成功")
                    }
                    .setNegativeButton("取消") { _, _ -> }
                    .show()

            R.id.tv_about -> startActivity(Intent(this, AboutActivity::class.java))  //关于UFS

            R.id.tv_check_version -> checkVersion()

            // Confirming only starts the logout request; navigation happens in the mLogoutLiveData
            // observer.
            R.id.tv_sign_out ->
                AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("是否退出登录")
                    .setPositiveButton("退出登录") { _, _ -> mViewModel.logout() }
                    .setNegativeButton("取消") { _, _ -> }
                    .show()

            R.id.tv_user_agreement -> UserAgreementActivity.start(this)

            R.id.tv_service_agreement -> FileAssetsActivity.start(this, 0)

            R.id.tv_privacy_policy -> FileAssetsActivity.start(this, 1)

            R.id.tv_gt -> FileAssetsActivity.start(this, 2)
        }


    }

    /**
     * 版本检测
     */
    private fun checkVersion() {
        // The installed version name is read again on every check, before the request is sent.
        currentCode = VersionCode.getVersionName(this)
        mViewModel.checkVersion()
    }

    /**
     * The result is posted as code 1 or 2 instead of being acted on here; handleMessage turns 1
     * into showUpdate and 2 into the up-to-date toast.
     */
    private fun compareVersion() {
        //判断是否更新
        if (Tools.checkVersion(newCode, currentCode)) {
            //提示用户更新
            handler.sendEmptyMessage(1)
        } else {
            handler.sendEmptyMessage(2)
        }
    }

    /**
     * Fills the lateinit dialog fields before downloadApk runs, because downloadApk and the
     * progress messages use them; the dialog cannot be cancelled by back or outside taps.
     */
    @SuppressLint("InflateParams")
    private fun showProgress() {
        //创建对话框
        val builder = AlertDialog.Builder(this)
        //将自定义View添加到对话框中
        val view = LayoutInflater.from(this).inflate(R.layout.update_layout_progress, null)
        backstage = view.findViewById(R.id.update_backstage)
        mProgress = view.findViewById(R.id.update_progress)

        builder.setView(view)

        alertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.show()

        //去下载
        downloadApk()
    }

    private fun downloadApk() {
        // This button only hides the dialog; the download thread keeps running and still installs
        // when it ends.
        backstage.setOnClickListener { if (alertDialog.isShowing) alertDialog.dismiss() }
        Thread {
            try {
                val downloadLink = mViewModel.mCheckVersionData?.downloadLink
                // A null or empty link ends the thread with DOWNLOAD_FAILED, which only dismisses
                // the progress dialog.
                if (downloadLink.isNullOrEmpty()) {
                    handler.sendEmptyMessage(DOWNLOAD_FAILED)
                    return@Thread
                }

                //连接服务器
                val path = URL(downloadLink).openConnection() as HttpURLConnection
                try {
                    path.connect()
                    // HttpURLConnection returns -1 when the length is unknown; that case becomes
                    // arg1 = -1 below.
                    val fileSize = path.contentLength
                    path.inputStream.use { fileStream ->

                        val file = File(savePath)
                        if (!file.exists()) {
                            file.mkdirs()
                        }
                        val fileSave = File(saveFileName)
                        FileOutputStream(fileSave).use { outputStream ->

                            var currentSize = 0
                            // 1024 shl 10 is 1,048,576 bytes, so each read takes up to 1 MiB.
                            val buf = ByteArray(1024 shl 10)
                            do {
                                val numRead = fileStream.read(buf)
                                currentSize += numRead

                                val message = Message()
                                message.what = DOWNLOADING
                                // For a 2,000,000 byte file, the first full read gives 1,048,576 /
                                // 2,000,000 * 100 = 52.43, sent as 52.
                                message.arg1 = if (fileSize > 0) (currentSize.toFloat() / fileSize.toFloat() * 100f).toInt() else -1
                                handler.sendMessage(message)

                                // read returns -1 at end of stream; the progress message above is
                                // still sent for that last read before DOWNLOADED.
                                if (numRead <= 0) {
                                    handler.sendEmptyMessage(DOWNLOADED)
                                    break
                                }
                                // Only the bytes actually read are written, so a short final read
                                // does not write stale buffer data.
                                outputStream.write(buf, 0, numRead)
                            } while (!cancelFlag)
                        }
                    }
                } finally {
                    // Runs whether the copy finishes, stops on cancelFlag or throws.
                    path.disconnect()
                }
            } catch (e: Exception) {
                // Any failure, including a malformed URL or an I/O error, only closes the progress
                // dialog; a partly written file stays at saveFileName.
                handler.sendEmptyMessage(DOWNLOAD_FAILED)
                e.printStackTrace()
            }

        }.start()
    }

    /**
     * Returns silently if no downloaded file exists.
     */
    private fun installAPK() {
        val apkFile = File(saveFileName)
        if (!apkFile.exists()) {
            return
        }

        //兼容8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
            // On Android 8.0 and later without install permission, this opens the unknown-sources
            // setting for this package and stops; onActivityResult calls installAPK again once the
            // permission is granted.
            val settingsIntent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:$packageName")
            )
            startActivityForResult(settingsIntent, GET_UNKNOWN_APP_SOURCES)
            return
        }

        val intent = Intent(Intent.ACTION_VIEW)
        //兼容版本
        val type = packageArchive
        // From Android 7.0, file URIs cannot be passed to other apps, so a FileProvider content
        // URI with a read grant is used; the authority must match a FileProvider declared for this
        // app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            val contentUri = FileProvider.getUriForFile(
                this,
                "com.raldeto.ufs.fileprovider",
                apkFile
            )
            intent.setDataAndType(contentUri, type)
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), type)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(intent)
    }

    @SuppressLint("InflateParams")
    private fun showUpdate() {
        // Offline, no update dialog is shown at all.
        if (!NetWorkUtils.isConnected(this)) {
            return
        }

        //创建对话框
        val builder = LayoutInflater.from(this).inflate(R.layout.updata_layout_dialog, null)
        val updateDialog = AlertDialog.Builder(this).create()
        //点击dialog以外区域不消失
        updateDialog.setCancelable(false)
        updateDialog.show()
        // The inflated layout replaces the dialog window's content after show, so the views below
        // are looked up on that layout.
        updateDialog.window!!.setContentView(builder)

        val tvCode = builder.findViewById<TextView>(R.id.update_code)
        tvCode.text = newCode
        val updateSure = builder.findViewById<TextView>(R.id.update_sure)
        val updateCancel = builder.findViewById<TextView>(R.id.update_cancel)
        val viewLine = builder.findViewById<View>(R.id.view_line)

        //强制更新时隐藏取消按钮
        if (mViewModel.mCheckVersionData?.enforce == 1) {
            viewLine.visibility = View.GONE
            updateCancel.visibility = View.GONE
        } else {
            viewLine.visibility = View.VISIBLE
            updateCancel.visibility = View.VISIBLE
        }

        // The progress dialog is opened, and the download started, before this dialog is closed.
        updateSure.setOnClickListener {
            showProgress()
            updateDialog.dismiss()
        }

        updateCancel.setOnClickListener { updateDialog.dismiss() }
    }

    /**
     * Every message is reported as handled; a negative arg1 switches the bar to indeterminate,
     * since the size is unknown.
     */
    override fun handleMessage(msg: Message?): Boolean {
        when (msg?.what) {
            1 -> showUpdate()
            2 -> toast("当前已经是最新版本")
            SUCCESS -> installAPK()
            DOWNLOADING -> {
                mProgress.isIndeterminate = msg.arg1 < 0
                mProgress.progress = msg.arg1
                Log.e("progress", "progress = " + msg.arg1)
            }
            DOWNLOADED -> {
                alertDialog.dismiss()
                installAPK()
            }
            DOWNLOAD_FAILED -> alertDialog.dismiss()
        }
        return true
    }

    /**
     * A plain denial of the storage permissions does nothing, so no comparison runs; only a
     * permanent denial offers the app settings screen.
     */
    @TargetApi(Build.VERSION_CODES.O)
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>?) {
        when (requestCode) {
            PERMISSIONS ->
                //拒绝本地读写权限
                if (EasyPermissions.somePermissionPermanentlyDenied(this, perms!!)) {
                    AppSettingsDialog.Builder(this)
                        .setRationale("此功能需要读写本地权限，否则无法正常使用，是否打开设置")
                        .setPositiveButton("是")
                        .setNegativeButton("否")
                        .build().show()
                }
            // This path opens the general unknown-sources screen, with no package URI, and its
            // result comes back to onActivityResult.
            INSTALL_PACKAGES_REQUEST_CODE ->
                //拒绝安装 apk
                AlertDialog.Builder(this)
                    .setMessage("需要安装apk权限,去设置页打开？")
                    .setPositiveButton("确定") { _, _ ->
                        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                        startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES)
                    }
                    .setNegativeButton("取消", null)
                    .show()
        }
    }

    /**
     * Each grant resumes the step that was waiting for it: the version comparison, or the install.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>?) {
        when (requestCode) {
            PERMISSIONS -> compareVersion()
            INSTALL_PACKAGES_REQUEST_CODE -> installAPK()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The install permission is checked again instead of relying on resultCode, so returning
        // from settings without granting it does nothing.
        if (requestCode == GET_UNKNOWN_APP_SOURCES &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            packageManager.canRequestPackageInstalls()
        ) {
            installAPK()
        }
    }

}
