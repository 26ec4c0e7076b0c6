/*
 * Wraps one private SharedPreferences file behind static typed getters and setters. init must run
 * before any other call, because sp is a lateinit set only there and earlier access throws
 * UninitializedPropertyAccessException. Each put commits through apply(), so reads see the change
 * at once while the disk write happens in the background.
 */
package com.raldeto.ufs.lib.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Description: SP
 */
class SpUtils private constructor() {
    companion object {
        private lateinit var sp: SharedPreferences


        fun init(context: Context) {
            sp = context.getSharedPreferences("UnileverUFS-SP", Context.MODE_PRIVATE)
        }

        fun putString(key: String, value: String?) {
            sp.edit().putString(key, value).apply()
        }

        fun getString(key: String): String? {
            return sp.getString(key, null)
        }

        fun putInt(key: String, value: Int) {
            sp.edit().putInt(key, value).apply()
        }

        /**
         * -1 marks a missing key here, and getFloat and getLong use the same marker, while
         * getBoolean lets the caller choose the default.
         */
        fun getInt(key: String): Int {
            return sp.getInt(key, -1)
        }

        fun putFloat(key: String, value: Float) {
            sp.edit().putFloat(key, value).apply()
        }

        fun getFloat(key: String): Float {
            return sp.getFloat(key, -1f)
        }

        fun putBoolean(key: String, value: Boolean) {
            sp.edit().putBoolean(key, value).apply()
        }

        fun getBoolean(key: String, value: Boolean = false): Boolean {
            return sp.getBoolean(key, value)
        }

        fun putLong(key: String, value: Long) {
            sp.edit().putLong(key, value).apply()
        }

        fun getLong(key: String): Long {
            return sp.getLong(key, -1)
        }

        fun putStringSet(key: String, value: Set<String>) {
            sp.edit().putStringSet(key, value).apply()
        }

        fun getStringSet(key: String): Set<String>? {
            return sp.getStringSet(key, null)
        }
    }
}
