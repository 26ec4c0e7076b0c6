/*
 * Enumerates four metric kinds, and is Serializable so values can travel through Java
 * serialization.
 */
package com.raldeto.ufs.data

import java.io.Serializable

enum class MyTypeEnum : Serializable {
    INTEGRAL,
    LOGIN_DAYS,
    STUDY_LENGTH,
    PASS_RATE
}
