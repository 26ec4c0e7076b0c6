/*
 * Creates or reuses the activity's CourseDetailViewModel through a factory that reads the course
 * type and id from the launching intent, so it needs the activity's intent to be set when invoked.
 */
package com.raldeto.ufs.ui.course.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.raldeto.ufs.ui.course.CourseTypeEnum

/**
 * 课程详情
 */
internal class CourseDetailViewModelProvider(private val activity: CourseDetailActivity) : () -> CourseDetailViewModel {

    override fun invoke(): CourseDetailViewModel {

        return activity.run {
            ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                // Called only when no instance is stored yet, so the intent is read once and the
                // model survives rotation.
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return CourseDetailViewModel(
                            intent.getSerializableExtra("CourseTypeEnum") as CourseTypeEnum,
                            intent.getLongExtra("CourseId", -1)) as T
                }
            }).get(CourseDetailViewModel::class.java)
        }

    }
}
