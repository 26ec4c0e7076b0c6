package com.raldeto.ufs.ui.course.ware

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.raldeto.ufs.ui.course.CourseTypeEnum

/**
 * Builds the fragment's CoursewareViewModel from its arguments: "CourseTypeEnum", "CourseId" and
 * "Id" (the stage, course or ware id), as written by CoursewareFragment.newInstance.
 */
class CoursewareViewModelFactory(private val fragment: CoursewareFragment) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        val arguments = fragment.requireArguments()
        return CoursewareViewModel(
                arguments.getSerializable("CourseTypeEnum") as CourseTypeEnum,
                arguments.getLong("CourseId"),
                arguments.getLong("Id")) as T
    }
}
