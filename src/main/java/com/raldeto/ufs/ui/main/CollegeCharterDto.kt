/*
 * Holds one charter entry: filepath and name feed the viewers, pic the thumbnail, and type picks
 * PDF or video. All fields have defaults, so the class has a no-argument constructor.
 */
package com.raldeto.ufs.ui.main

data class CollegeCharterDto(val filename: String = "",
                             val filepath: String = "",
                             val name: String = "",
                             val id: Int = 0,
                             val pic: String = "",
                             val type: String = "",
                             val idx: Int = 0,
                             val updatedAt: Long = 0
)
