/*
 * Builds a small popup menu offering edit and delete actions for a question. Buttons are shown or
 * hidden from the two permission flags, each button runs its callback and then closes the popup.
 * Touching outside the bubble closes the popup too.
 */
package com.raldeto.ufs.ui.community.comment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.core.content.ContextCompat

import com.raldeto.ufs.R

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.popwin_question_menu.view.*

class QuestionMenuPopwin(context: Context, canUpdate: Boolean, canDelete: Boolean, edit: () -> Unit, delete: () -> Unit) : PopupWindow
  (), LayoutContainer {
  // The layout is inflated on first access, which happens in the init block during construction.
  override val containerView by lazy {
    LayoutInflater.from(context).inflate(R.layout.popwin_question_menu, null, false)
  }

  init {
    contentView = containerView
    setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_popwin_bubble_3))
    width = ViewGroup.LayoutParams.WRAP_CONTENT
    height = ViewGroup.LayoutParams.WRAP_CONTENT
    isOutsideTouchable = true

    // The divider line shows only when both buttons show. When canUpdate is false, the delete
    // button is shown whatever canDelete holds.
    if (canUpdate && canDelete) {
      containerView.btn_edit.visibility = View.VISIBLE
      containerView.btn_delete.visibility = View.VISIBLE
      containerView.line.visibility = View.VISIBLE
    } else if (canUpdate) {
      containerView.btn_edit.visibility = View.VISIBLE
      containerView.btn_delete.visibility = View.GONE
      containerView.line.visibility = View.GONE
    } else {
      containerView.btn_edit.visibility = View.GONE
      containerView.btn_delete.visibility = View.VISIBLE
      containerView.line.visibility = View.GONE
    }

    // Each button runs its callback before dismissing, so the callback still runs while the popup
    // is on screen.
    containerView.btn_edit.setOnClickListener {
      edit()
      dismiss()
    }
    containerView.btn_delete.setOnClickListener {
      delete()
      dismiss()
    }
  }
}
