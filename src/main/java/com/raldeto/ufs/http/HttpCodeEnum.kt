/*
 * Known server result codes as strings, with lookups from a raw code to its constant.
 */
package com.raldeto.ufs.http

enum class HttpCodeEnum(val code: String) {
    SUCCESS("0000"),FAIL("0001"),LOGIN0005("0005"),LOGIN0006("0006");

    companion object{

        /**
         * True only for "0000"; codes that are unknown or that are other known codes give false.
         */
        fun isSuccess(code: String):Boolean{
            for (hce in values()){
                if(hce.code == code){
                    return hce == SUCCESS
                }
            }

            return false
        }

        /**
         * Returns null for any code not listed, e.g. "0002".
         */
        fun check(code: String): HttpCodeEnum?{
            for (hce in values()){
                if(hce.code == code){
                    return hce
                }
            }

            return null
        }
    }
}
