/*
 * Reads this app's own version code and version name from the PackageManager. If the package
 * lookup fails, it falls back to 0 or an empty string.
 */
package com.raldeto.ufs.lib.tools

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

/**
 * Title:版本
 */

object VersionCode {
    /***
     * 获取当前应用的版本号
     *@return 版本号，获取失败时为0
     */

    fun getLocalVersion(ctx: Context): Int {
        var localaverion: Int = 0
        try {
            // The manager comes from the application context, but the package name is taken from
            // ctx.
            val packManager: PackageManager = ctx.applicationContext.packageManager
            // Flags 0 asks for no extra package details beyond the basic info.
            val packageInfo: PackageInfo = packManager.getPackageInfo(ctx.packageName, 0)
            localaverion = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return localaverion
    }

    fun getVersionName(ctx: Context): String {
        var versionName: String = ""
        try {
            val packageInfo: PackageInfo =
                ctx.applicationContext.packageManager.getPackageInfo(ctx.packageName, 0)
            versionName= packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }


}
