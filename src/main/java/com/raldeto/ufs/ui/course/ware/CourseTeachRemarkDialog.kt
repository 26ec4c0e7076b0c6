/*
 * Shows a bottom sheet with a person's name, a round avatar and a block of text. newInstance
 * stores the three values in the fragment arguments, and onViewCreated reads them back under the
 * same keys once the layout is inflated, so a key renamed in one place must be renamed in the
 * other.
 */
package com.raldeto.ufs.ui.course.ware

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.raldeto.ufs.GlideApp
import com.raldeto.ufs.R
import com.raldeto.ufs.base.HeightBottomSheetDialogFragment

class CourseTeachRemarkDialog : HeightBottomSheetDialogFragment() {

    companion object {

        /**
         * Nullable because KClass.simpleName returns null for anonymous or local classes.
         */
        val TAG: String? = CourseTeachRemarkDialog::class.simpleName

        fun newInstance(
            userName: String?,
            userFace: String?,
            content: String?
        ): CourseTeachRemarkDialog {
            // Arguments are used instead of constructor parameters so the values survive when the
            // system re-creates the fragment.
            return CourseTeachRemarkDialog().apply {
                arguments = Bundle().apply {
                    putString("UserName", userName)
                    putString("UserFace", userFace)
                    putString("Content", content)
                }
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_course_remark, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_user_name).text = arguments?.getString("UserName")
        // The placeholder shows while the avatar loads, and circleCrop clips the image to a
        // circle.
        GlideApp.with(this).load(arguments?.getString("UserFace"))
            .circleCrop()
            .placeholder(R.drawable.icon_user_placeholder)
            .into(requireView().findViewById<ImageView>(R.id.iv_user_icon))
        requireView().findViewById<TextView>(R.id.tv_content).text = arguments?.getString("Content")

    }

}
