/*
 * One method, dismiss(), where implementers return their decision as a Boolean.
 */
package com.raldeto.ufs.widget

/**
 * 判断是否需要响应点击事件
 *
 */
interface OnTouchDismissInterface {

    fun dismiss():Boolean

}
