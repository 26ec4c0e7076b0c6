/*
 * Bundles four string values, each defaulting to empty; three accept null.
 */
package com.raldeto.ufs.http

class Params(val ps: String = "", val SearchValue: String? = "",val sortby:String? = "",val order:String? = "")
