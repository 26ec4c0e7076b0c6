/*
 * Decimal arithmetic helpers that turn each Double into a BigDecimal through its string form, so
 * 0.1 is taken as exactly 0.1 rather than its binary approximation. The result is then converted
 * back. Division and rounding round half-up at a given scale, and format trims trailing zeros for
 * display.
 */
package com.raldeto.ufs.lib.utils

import java.math.BigDecimal

/**
 * 类说明 ：数字计算工具类 提供精确的浮点数运算（加减乘除）和四舍五入运算
 * 使用 BigDecimal  专门设计用来进行高精度计算
 * 如果不使用BigDecimal计算 则可能会出现 精度不准确问题
 */
object CalculateUtils {

    /**
     * 提供精确的加法运算
     */
    fun add(v1: Double, v2: Double): Double {

        // Example: add(0.1, 0.2) returns 0.3, where plain 0.1 + 0.2 gives 0.30000000000000004.
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2.toString())
        return b1.add(b2).toDouble()
    }

    /**
     * 提供精确的减法运算
     */
    fun sub(v1: Double, v2: Double): Double {
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2.toString())
        return b1.subtract(b2).toDouble()
    }

    /**
     * 提供精确的乘法运算
     */
    fun mul(v1: Double, v2: Double): Double {
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2.toString())
        return b1.multiply(b2).toDouble()
    }

    /**
     * 提供相对精确的除法运算 结果四舍五入保留scale位小数 scale小于0时按0处理
     */
    fun div(v1: Double, v2: Double, scale: Int): Double {
        // A negative scale is clamped to 0 here. A zero divisor makes divide throw
        // ArithmeticException. Example: div(10.0, 3.0, 2) returns 3.33.
        val scale = if (scale < 0) 0 else scale
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2.toString())
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    /**
     * 四舍五入 保留scale位小数
     */
    fun round(v: Double, scale: Int): Double {
        // Unlike div, a negative scale here throws instead of being clamped.
        if (scale < 0) {
            throw IllegalArgumentException("The scale must be a positive integer or zero")
        }
        val b = BigDecimal(v.toString())
        val one = BigDecimal("1")
        // Dividing by one at the given scale performs the rounding, so round(2.345, 2) returns
        // 2.35.
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    fun round(number: String, scale: Int): Float {
        // A string that does not parse as a number throws NumberFormatException.
        val b = BigDecimal(number)
        return b.setScale(scale, BigDecimal.ROUND_HALF_UP).toFloat()
    }

    fun round(number: String): Int {
        val b = BigDecimal(number)
        // Rounds to two places and then toInt drops the fraction. "3.999" becomes 4.00 and then 4;
        // "3.456" becomes 3.46 and then 3.
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).toInt()
    }

    /**
     * 四舍五入 默认留一位小数,然后去掉小数尾部是0的
     */
    fun format(value: String?): String? {
        // Null input yields "0" rather than null.
        if (value == null) {
            return "0"
        }
        try {
            // Example: "3.04" rounds to "3.0". The first regex strips trailing zeros to give "3.",
            // and the second strips the bare dot to give "3". By the same steps, "2.55" gives
            // "2.6".
            var s = BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).toString()
            if (s.indexOf(".") > 0) { // 去掉多余的0
                s = s.replace("0+?$".toRegex(), "")
                s = s.replace("[.]$".toRegex(), "")
            }
            return s
        } catch (e: Exception) {
            e.printStackTrace()
            return "0"
        }
    }
}
