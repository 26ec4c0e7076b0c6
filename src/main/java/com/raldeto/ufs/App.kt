/*
 * Sets up the application process: the static instance is stored in every process, but push,
 * preferences, database, activity tracking, the default refresh header and the X5 web core start
 * only when the current process name equals the package name. The companion object serves app-wide
 * string and resource lookups, keeps the most recently resumed activity through a weak reference,
 * and opens the login or error-dialog screens with the stored instance as context. Once the X5
 * core reports ready, its click-image-scan preference is written with the value 0.
 */
package com.raldeto.ufs

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.os.Process
import androidx.annotation.MainThread
import androidx.annotation.StringRes
import androidx.multidex.MultiDexApplication
import com.facebook.stetho.Stetho
import com.igexin.sdk.PushManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tencent.smtt.sdk.QbSdk
import com.raldeto.ufs.db.DataBaseUtil
import com.raldeto.ufs.getui.PushIntentService
import com.raldeto.ufs.getui.PushService
import com.raldeto.ufs.lib.utils.SpUtils
import com.raldeto.ufs.ui.AlertDialogActivity
import com.raldeto.ufs.ui.account.login.LoginActivity
import com.raldeto.ufs.widget.AppUtils
import java.lang.ref.WeakReference

class App : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        // Assigned before the process check so the companion helpers also work in secondary
        // processes.
        instance = this
        //只在主进程中初始化
        if (packageName != AppUtils.getProcessName(this, Process.myPid())) return
        //初始化Stetho
        Stetho.initializeWithDefaults(this)
        //初始化个推
        PushManager.getInstance().initialize(this, PushService::class.java)
        PushManager.getInstance().registerPushIntentService(applicationContext, PushIntentService::class.java)
        SpUtils.init(this)
        DataBaseUtil.init(this)
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity?) {
            }

            override fun onActivityResumed(activity: Activity?) {
                activity?.let {
                    // Only resumes update this, and no other callback clears it, so it names the
                    // last resumed activity; the weak reference still lets that activity be
                    // collected after it is destroyed.
                    mCurrentActivity = WeakReference(activity)
                }
            }

            override fun onActivityStarted(activity: Activity?) {
            }

            override fun onActivityDestroyed(activity: Activity?) {
            }

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
            }

            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            }

            override fun onActivityStopped(activity: Activity?) {
            }

        })
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            //全局设置（优先级最低）
            val header = ClassicsHeader(context)
            header.setSpinnerStyle(SpinnerStyle.Translate)//设置 Header 为 平移 样式
            header
        }

        QbSdk.initX5Environment(this, object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(p0: Boolean) {

            }

            override fun onCoreInitFinished() {
                // Runs once the X5 core has loaded, storing 0 as the image-scan switch for this
                // process.
                X5ImageScanSwitch(this@App, 0);
            }

        })
    }

    /**
     * 设置腾讯X5点击图片扫描开关
     */
    fun X5ImageScanSwitch(context: Context, status: Int) {
        // Any failure here, such as a missing service or a failed write, is swallowed and leaves
        // the preference unchanged.
        try {
            val mypid = Process.myPid();
            var processName = "";
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Finds this process's name by matching its pid among the running processes; a later
            // match overwrites an earlier one.
            for (info in activityManager.runningAppProcesses) {
                if (info.pid == mypid) {
                    processName = info.processName;
                }
            }
            // For example, "com.raldeto.ufs:web" becomes
            // "com.raldeto.ufs_web_tbs_public_settings".
            val NAME = processName.replace(":", "_") + "_tbs_public_settings";
            // Mode 0 is Context.MODE_PRIVATE; this local shadows the context parameter, so from
            // here on context is the preferences object.
            val context = context.getSharedPreferences(NAME, 0);
            val edit = context.edit();
            edit.putInt("key_tbs_general_feature_switch_click_image_scan", status);
            // commit writes to disk synchronously on the calling thread, rather than in the
            // background as apply would.
            edit.commit();
        } catch (e: Exception) {
        }
    }


    companion object {
        private lateinit var instance: App

        var mCurrentActivity: WeakReference<Activity>? = null//当前处于前台的activity

        /**
         * This and resources read the lateinit instance, so they need onCreate to have run first,
         * or the read throws.
         */
        fun getString(@StringRes res: Int): String = this.instance.getString(res)

        val resources: Resources
            get() = this.instance.resources

        @Synchronized
        fun startNewTaskLogin(message: String? = null) {
            // Returns silently when called before onCreate has set the instance.
            if (!::instance.isInitialized) return
            LoginActivity.startNewTask(this.instance, message)
        }


        @MainThread
        @Synchronized
        fun showErrorDialog(message: String) {
            // Starts the dialog activity from the application context; callers must be on the main
            // thread, as annotated.
            AlertDialogActivity.start(this.instance, message)
        }
    }
}
