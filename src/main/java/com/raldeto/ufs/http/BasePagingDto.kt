/*
 * Generic paged response: optional pagination and params info plus the item list.
 */
package com.raldeto.ufs.http

data class BasePagingDto<T>(
    val pagination: Paging?,
    val params: Params?,
    val items: List<T>

)
