package com.raldeto.ufs.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.raldeto.ufs.R
import com.raldeto.ufs.base.BaseActivity

/**
 * Dialog-themed screen that shows an error message; it can be started from the application
 * context, so it runs in a new task. The button closes it.
 */
class AlertDialogActivity : BaseActivity() {

    companion object {
        fun start(context: Context, message: String) {
            val intent = Intent(context, AlertDialogActivity::class.java)
            intent.putExtra("Message", message)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alert_dialog)
        setFinishOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_alert_dialog_message).text = intent.getStringExtra("Message")
        findViewById<TextView>(R.id.btn_alert_dialog_ok).setOnClickListener { finish() }
    }
}
