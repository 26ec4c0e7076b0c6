/*
 * Holds a user's profile and lets callers patch chosen fields through update, which then assigns
 * this object to UserApp.user. Update never touches userId, fUserId, isLeader or accountVerified.
 */
package com.raldeto.ufs.ui.user

import com.raldeto.ufs.UserApp

/**
 * Most nullable strings default to an empty string, but face and email start as null.
 */
data class UserDto(
    val userId:Long = 0,
    val fUserId:Long = 0,
    var username:String? = "",
    var nickName:String? = "",
    var face:String? = null,
    var mobile:String? = "",
    var email:String? = null,
    var userType:String? = "",
    var isLeader:Boolean = false,
    var isFinishBaseProgram:Boolean = false,
    var divisionName:String? = "",
    var regionName:String?  = "",
    var subregionName:String? = "",
    var accountVerified:Boolean? = false,
    var userPoint:Int = 0
){
    /**
     * A null argument means keep the current value, so this method cannot clear a field back to
     * null. For example, update(mobile = "123") changes only mobile.
     */
    fun update(
        username:String? = null,
        nickName:String? = null,
        face:String? = null,
        mobile:String? = null,
        email:String? = null,
        userType:String? = null,
        isFinishBaseProgram:Boolean? = null,
        divisionName:String? = null,
        regionName:String?  = null,
        subregionName:String? = null,
        userPoint:Int? = null
    ) {
        username?.let { this.username = username }
        nickName?.let { this.nickName = nickName }
        face?.let { this.face = face }
        mobile?.let { this.mobile = mobile }
        email?.let { this.email = email }
        userType?.let { this.userType = userType }
        // The let block runs for any non-null value, so passing false still overwrites a true
        // flag.
        isFinishBaseProgram?.let { this.isFinishBaseProgram = isFinishBaseProgram }
        divisionName?.let { this.divisionName = divisionName }
        regionName?.let { this.regionName = regionName }
        subregionName?.let { this.subregionName = subregionName }
        userPoint?.let { this.userPoint = userPoint }
        // This runs even when every argument is null, passing the unchanged user to
        // UserApp.user.
        UserApp.user = this
    }
}
