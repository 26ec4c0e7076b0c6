/*
 * Shows a splash screen that either waits and then goes to login, or asks the user to accept the
 * privacy terms. A stored boolean under "UFS_PRIVACY" picks the path. Accepting sets that boolean,
 * so later launches take the timed path. In the consent path, each bracketed document title in the
 * message becomes a clickable span that opens FileAssetsActivity with an index from 0 to 2.
 */
package com.raldeto.ufs

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.raldeto.ufs.base.BaseActivity
import com.raldeto.ufs.lib.utils.SpUtils
import com.raldeto.ufs.ui.account.login.LoginActivity
import com.raldeto.ufs.ui.user.setting.FileAssetsActivity
import com.raldeto.ufs.widget.add
import io.reactivex.Single
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)


        // The terms were already accepted, so the consent panel is hidden and a 2000 ms timer then
        // opens login and finishes this screen.
        if (SpUtils.getBoolean("UFS_PRIVACY", false)) {
            findViewById<RelativeLayout>(R.id.root_view).setBackgroundResource(R.color.transparent)
            findViewById<LinearLayout>(R.id.privacy_view).visibility = View.GONE
            Single
                    .timer(2000, TimeUnit.MILLISECONDS)
                    .subscribe { _ ->
                        LoginActivity.start(this@SplashActivity)
                        finish()
                    }
                    .add(mDisposable)
        } else {
            findViewById<RelativeLayout>(R.id.root_view).setBackgroundResource(R.color.transparent80)
            findViewById<LinearLayout>(R.id.privacy_view).visibility = View.VISIBLE

            // The three titles fill the %s slots in order. The earlier mention of the terms uses
            // single quotes, not the 《》 brackets, so the indexOf calls below match only these
            // inserted titles.
            val privacy = arrayOf("《服务协议》", "《隐私政策》", "《个推用户隐私政策》")
            val message = String.format("请你务必审慎阅读，充分理解'服务协议'和'隐私政策'各条款，包括但不限于：为了更好的向您提供服务，我们可能需要收集您的操作日志，IMEI，设备MAC地址和软件安装列表，通讯录和短信等个人信息用于分析、优化应用以及发送给个推第三方SDK的行为\n您可阅读%s,%s,%s了解详细信息。如果您同意，请点击下面按钮开始接受我们的服务", privacy[0], privacy[1], privacy[2])
            val spannableStringBuilder = SpannableStringBuilder(message)
            //对协议文字添加点击事件、样式
            spannableStringBuilder.setSpan(PrivacyClick(0), message.indexOf("《服务协议》"), message.indexOf("《服务协议》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Each span end is its start plus the title length: 6 for the two four-character
            // titles with their brackets, and 10 for the third. Changing a title means changing
            // these numbers too.
            spannableStringBuilder.setSpan(PrivacyClick(1), message.indexOf("《隐私政策》"), message.indexOf("《隐私政策》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.setSpan(PrivacyClick(2), message.indexOf("《个推用户隐私政策》"), message.indexOf("《个推用户隐私政策》") + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.tv_message).movementMethod = LinkMovementMethod.getInstance() //服务于ClickableSpan的点击事件
            findViewById<TextView>(R.id.tv_message).text = spannableStringBuilder
            // Declining closes the screen without saving anything, so the consent panel appears
            // again on the next launch.
            findViewById<TextView>(R.id.tv_negative).setOnClickListener {
                finish()
            }
            findViewById<TextView>(R.id.tv_positive).setOnClickListener {
                SpUtils.putBoolean("UFS_PRIVACY", true)
                LoginActivity.start(this@SplashActivity)
                finish()
            }

        }

    }

    /**
     * Each span keeps the index of the document it opens and passes it unchanged to
     * FileAssetsActivity.start, using the clicked view's context.
     */
    class PrivacyClick(private var index: Int) : ClickableSpan() {

        override fun onClick(widget: View) {
            FileAssetsActivity.start(widget.context, index)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Because super is not called, the default link styling is replaced and only this
            // colour is applied.
            ds.color = Color.parseColor("#FFFF7733") //设置文字颜色
        }
    }
}
