/*
 * The three request phases that HttpState reports through its state.
 */
package com.raldeto.ufs.http

enum class HttpStateEnum { LOADING,SUCCESS,ERROR
}
