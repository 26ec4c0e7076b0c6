/*
 * Applies a chosen tutoring style by showing its label and blanking the template and user fields
 * that depended on the earlier style. It then lets the view model update its type from the type
 * text and the mapped category.
 */
package com.raldeto.ufs.ui.coach

import android.widget.EditText
import android.widget.TextView
import com.raldeto.ufs.R

class DisplayArrowStyleSelected(private val owner: DisplayArrowClickListener) : (String) -> Unit {
    override fun invoke(style: String) {
        val tvStyle = owner.activity.findViewById<TextView>(R.id.tv_style)
        tvStyle.text = style
        val tvTemplate =owner.activity.findViewById<TextView>(R.id.tv_template)
        tvTemplate.text = ""
        val tvUser = owner.activity.findViewById<TextView>(R.id.tv_user)
        tvUser.text = ""
        val etUser = owner.activity.findViewById<EditText>(R.id.et_user)
        etUser.setText("")
        // "线上" maps to online, anything else to offline
        val category = if(style == "线上") "online" else "offline"
        // The type name comes from the screen, not the view model, so it is whatever the type
        // field shows right now.
        owner.activity.mViewModel.styleChangeUpdateType(owner.activity.findViewById<TextView>(R.id.tv_type).text.toString(), category)
    }

}
