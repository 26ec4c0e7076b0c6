/*
 * Shows a full-screen popup sheet as soon as an instance is constructed and dims the host activity
 * until the sheet closes. The init block stores the context and calls initView. initView inflates
 * the sheet, places it at the given view's position with a bottom animation, and makes the close
 * icon dismiss it. setPopupWindowBackGround halves the window alpha and restores it in the dismiss
 * listener, so the context passed in must be an Activity.
 */
package com.raldeto.ufs.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import com.raldeto.ufs.R

class PopWindowManageImpl (mContext: Context, view: View){

    private var popupWindow: PopupWindow? = null
    private val mContext: Context

    init {
        this.mContext = mContext
        initView(view)
    }

    fun initView(view: View){
        var viewLayout: View = LayoutInflater.from(mContext).inflate(R.layout.layout_ability_center_bottom_sheet, null)
        var ivClose: ImageView = viewLayout.findViewById(R.id.iv_close)
        // The true flag makes the popup focusable, so it takes key and touch input while shown.
        popupWindow = PopupWindow(viewLayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,true)
        popupWindow!!.setBackgroundDrawable(ColorDrawable(0xFFFFFF))
        viewLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        var location: IntArray = IntArray(2)
        view.getLocationInWindow(location)
        popupWindow!!.animationStyle = R.style.AnimBottom
        // With NO_GRAVITY the location is used as the popup's top-left offset inside the anchor's
        // window.
        popupWindow!!.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1])
        setPopupWindowBackGround(mContext, popupWindow!!)
        ivClose.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                popupWindow!!.dismiss()
            }
        })

    }


    private fun setPopupWindowBackGround(mContext: Context, mPopupWindow: PopupWindow) {
        // An application or other non-Activity context makes this cast throw ClassCastException.
        val activity = mContext as Activity
        val lp = activity.window.attributes
        lp.alpha = 0.5f
        activity.window.attributes = lp
        mPopupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                val lp =
                    (mContext as Activity).window.attributes
                lp.alpha = 1f
                (mContext as Activity).window.attributes = lp
            }
        })
    }
}
