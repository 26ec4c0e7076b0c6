/*
 * Shows a small popup with a copy action and an optional delete action next to a point on screen.
 * show stores the callbacks, hides the delete button and its divider when no delete callback is
 * given, then displays the popup and moves it once its size is known. Each button runs its
 * callback and then closes the popup.
 */
package com.raldeto.ufs.ui.community.comment

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import com.raldeto.ufs.R

class CopyAndDeletePopwin(context: Context) {
    private var mPop: PopupWindow = PopupWindow()
    private val view: View =
        LayoutInflater.from(context).inflate(R.layout.pop_copy_and_delete, null, false)
    /**
     * show sets this before the popup can appear, so the copy button never runs it uninitialised.
     */
    private lateinit var copy: () -> Unit

    private var delete: (() -> Unit)? = null

    init {
        view.findViewById<TextView>(R.id.btnCopy).setOnClickListener {
            copy()
            mPop.dismiss()
        }
        view.findViewById<TextView>(R.id.btnDelete).setOnClickListener {
            delete?.invoke()
            mPop.dismiss()
        }
        mPop.contentView = view
        mPop.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mPop.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // Together with the background drawable set next, this lets a tap outside the popup
        // dismiss it.
        mPop.isOutsideTouchable = true
        mPop.setBackgroundDrawable(ColorDrawable())
    }

    fun show(v: View, x: Int, y: Int, copy: () -> Unit, delete: (() -> Unit)?) {

        this.copy = copy
        this.delete = delete

        view.findViewById<TextView>(R.id.btnDelete).also {
            val line = view.findViewById<View>(R.id.guideLine)
            // A null delete callback hides both the delete button and its divider line, leaving
            // only the copy button.
            if (delete == null) {
                it.visibility = View.GONE
                line.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                line.visibility = View.VISIBLE
            }
        }
        // The popup first appears at the origin because its content has not been measured yet, so
        // its size is unknown.
        mPop.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0)
        //获取宽高
        mPop.contentView.post {
            // Once laid out, the popup is centred on x and lifted above y. For example, with
            // x=500, y=800, width 200 and height 60, the left edge is 400 and the top is 710, so
            // the bottom edge sits 30px above y.
            mPop.update(
                x - mPop.contentView.width / 2,
                y - mPop.contentView.height * 3 / 2,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        }
    }
}
