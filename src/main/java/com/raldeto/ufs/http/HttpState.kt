/*
 * Holds a request's state with an optional message and result; the factories make LOADING carry
 * nothing, SUCCESS the result and ERROR a message.
 */
package com.raldeto.ufs.http

class HttpState<T>(val state: HttpStateEnum, val msg: String? = null, val t: T? = null) {
    companion object {
        fun <K> LOADING(): HttpState<K> {
            return HttpState(HttpStateEnum.LOADING)
        }

        fun <K> SUCCESS(t: K, msg: String? = null): HttpState<K> {
            return HttpState(HttpStateEnum.SUCCESS, msg, t)
        }

        fun <K> ERROR(msg: String)
                : HttpState<K> {
            return HttpState(HttpStateEnum.ERROR, msg)
        }
    }

}
