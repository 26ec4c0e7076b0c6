/*
 * Keeps the token, user and saved key both in memory and in SpUtils storage, with user and key
 * stored as Gson JSON. Setters write to both places. Getters fall back to storage when the
 * in-memory value is missing.
 */
package com.raldeto.ufs

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.raldeto.ufs.lib.utils.SpUtils
import com.raldeto.ufs.ui.account.login.KeyVo
import com.raldeto.ufs.ui.user.UserDto

class UserApp private constructor() {

    companion object {

        private val SP_KEY_TOKEN: String by lazy { "Token" }
        private val SP_KEY_USER: String by lazy { "User" }
        private val SP_KEY_PASSWORD: String by lazy { "Password" }
        private val gson: Gson by lazy { Gson() }

        var token: String? = null
            get() {
                // An empty in-memory token also counts as missing, so storage is read instead.
                return if (field.isNullOrEmpty()) {
                    SpUtils.getString(SP_KEY_TOKEN)
                } else field
            }
            set(value) {
                field = value
                SpUtils.putString(SP_KEY_TOKEN, value)
            }

        var user: UserDto? = null
            get() {
                return try {
                    // The parsed value is not written back to field, so every read while field is
                    // null parses storage again. Malformed JSON gives null.
                    if (field == null) {
                        return gson.fromJson(SpUtils.getString(SP_KEY_USER), UserDto::class.java)
                    } else field

                } catch (e: JsonSyntaxException) {
                    null
                }
            }
            set(value) {
                field = value
                SpUtils.putString(SP_KEY_USER, gson.toJson(value))
            }

        var key: KeyVo? = null
            get() {
                // This always reads from storage. The backing field is written by the setter but
                // never read.
                return try {
                    gson.fromJson(SpUtils.getString(SP_KEY_PASSWORD), KeyVo::class.java)

                } catch (e: JsonSyntaxException) {
                    null
                }
            }
            set(value) {
                field = value
                SpUtils.putString(SP_KEY_PASSWORD, gson.toJson(value))
            }
    }

}
