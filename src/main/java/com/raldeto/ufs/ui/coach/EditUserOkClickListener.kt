/*
 * Saves a typed user name into the view model as a new user record that carries only a nickname.
 * It then mirrors that name on the form and closes the dialog.
 */
package com.raldeto.ufs.ui.coach

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.community.questionanswer.UserInfoDto

class EditUserOkClickListener(private val owner: TeaWholesaleUserEditUserDialogFactory, private val dialog : Dialog) : View.OnClickListener{
    override fun onClick(view: View?) {
        val text = dialog.findViewById<EditText>(R.id.et_select_user).text
        // Trimming means " abc " is stored as "abc", and a name made only of spaces becomes empty.
        val name = text.toString().trim()
        owner.activity.mViewModel.selectedUserInfo = UserInfoDto()
        owner.activity.mViewModel.selectedUserInfo?.nickName = name
        // An empty name clears the selection instead of keeping a record with a blank nickname, so
        // the form then shows an empty user.
        if(name.isEmpty()){
            owner.activity.mViewModel.selectedUserInfo = null
        }
        owner.activity.findViewById<TextView>(R.id.tv_user).text = owner.activity.mViewModel.selectedUserInfo?.nickName ?: ""
        dialog.dismiss()
    }

}
