package com.raldeto.ufs.ui.user.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.tencent.smtt.sdk.WebView
import com.raldeto.ufs.R

class UserAgreementActivity : AppCompatActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, UserAgreementActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_agreement)
        findViewById<WebView>(R.id.web_view).loadUrl("file:///android_res/raw/user_agreement.html")
    }
}
