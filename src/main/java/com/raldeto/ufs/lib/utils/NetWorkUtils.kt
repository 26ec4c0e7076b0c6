/*
 * Both checks read the active network from ConnectivityManager and report false when there is
 * none.
 */
package com.raldeto.ufs.lib.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * Title:网络状态
 */
object NetWorkUtils {
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null network info compares as not true, so the result is false.
        return cm.activeNetworkInfo?.isConnected == true
    }

    @Suppress("DEPRECATION")
    fun isWifi(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        // True only for a connected Wi-Fi network; a connected mobile network gives false.
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }
}
