/*
 * Shows a static about screen; its only work is reading the installed version name through
 * VersionCode and prefixing it with "版本 ".
 */
package com.raldeto.ufs.ui.user.setting

import android.os.Bundle
import android.widget.TextView
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.lib.tools.VersionCode

/**
 * 关于UFS: the app name and the installed version.
 */
class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_app)
        // The back button just finishes; nothing is returned to the caller.
        findViewById<TextView>(R.id.btn_about_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_about_version).text = "版本 " + VersionCode.getVersionName(this)
    }
}
