package com.raldeto.ufs.ui.user.setting

/**
 * 版本检测
 */

data class CheckVersionDto(

    /**
     * 版本号
     */
    val version: String? = null,

    /**
     * 更新说明信息
     */
    val introduction: String? = null,

    /**
     * 下载路径
     */
    val downloadLink: String? = null,

    /**
     * 是否强制更新
     */
    val enforce: Int? = null,

    /**
     * 类型
     */
    val type: String? = null
)
