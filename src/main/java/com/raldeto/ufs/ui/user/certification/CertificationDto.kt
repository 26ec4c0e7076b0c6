/*
 * One certification record: creation time, image source and optional name.
 */
package com.raldeto.ufs.ui.user.certification

data class CertificationDto(
    val createdAt: Long = 0L,
    val image: String = "",
    val name: String? = ""
)
