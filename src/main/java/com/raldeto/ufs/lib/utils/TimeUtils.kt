/*
 * Formats and parses timestamps with SimpleDateFormat patterns in the device's default locale and
 * time zone, and derives the current year, month, quarter and the first day two months ahead. The
 * formatting functions return an empty string for zero or negative input, and each call builds a
 * new formatter. The stringForTime functions render durations as MM:SS, or H:MM:SS once an hour is
 * reached.
 */
package com.raldeto.ufs.lib.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Description: 时间格式化
 */
object TimeUtils {
    const val YYYY = "yyyy"
    const val MM = "MM"
    const val MD = "MM-dd"
    const val HM = "HH:mm"
    const val MD_CHN = "MM月dd日"
    const val MDHS_CHN = "MM月dd日 HH:mm"
    const val YMD = "yyyy-MM-dd"
    const val YM = "yyyy-MM"
    const val YMDHM = "yyyy-MM-dd HH:mm"

    fun formatDefault(data: Long): String {
        return if (data <= 0) {
            ""
        } else SimpleDateFormat(YMDHM, Locale.getDefault()).format(data)
    }

    fun format(data: Long, format: String): String {
        return if (data <= 0) {
            ""
        } else SimpleDateFormat(format, Locale.getDefault()).format(data)
    }

    /**
     * format data from String to Long
     * @param data String
     * @param format String
     */
    @Throws(ParseException::class)
    fun format(data: String, format: String): Long {
        // Throws ParseException when the start of data does not match format; the result is epoch
        // milliseconds.
        return SimpleDateFormat(format, Locale.getDefault()).parse(data).time
    }

    /**
     * format data second ago
     * @param data
     * @param format
     * @return
     */
    fun formatSecond(data: Long, format: String): String {
        // The input counts seconds and is scaled to the milliseconds the formatter expects.
        return if (data <= 0) {
            ""
        } else SimpleDateFormat(format, Locale.getDefault()).format(data * 1000)
    }

    /**
     * @return  年 4位
     */
    val yearNow: Int
        get() = SimpleDateFormat(YYYY, Locale.getDefault()).format(System.currentTimeMillis()).toInt()

    /**
     * @return 月 2位
     */
    val monthNow: Int
        get() = SimpleDateFormat(MM, Locale.getDefault()).format(System.currentTimeMillis()).toInt()

    val quarterNow: Int
        get() {
            val monthNow = monthNow
            // For example, month 8 falls in the third range and gives quarter 3.
            return if (1 <= monthNow && 3 >= monthNow) {
                1
            } else if (4 <= monthNow && 6 >= monthNow) {
                2
            } else if (7 <= monthNow && 9 >= monthNow) {
                3
            } else if (10 <= monthNow && 12 >= monthNow) {
                4
            } else {
                1
            }
        }

    /**
     * @return 当前时间的下下个月，例如今天是6月1号，返回2019-08-01
     */
    val monthOfNextYearMonth: String
        get() {
            var year = yearNow
            var month = monthNow + 2
            // Past December it rolls into the next year: November gives month 13, which becomes
            // month 1 of the following year, zero-padded to "01" with the day fixed at 01.
            if (month > 12) {
                year++
                month -= 12
            }
            return year.toString() + "-" + (if (month > 9) month.toString() else "0$month") + "-01"
        }

    fun stringForTimeMs(timeMs: Long): String {
        var ms = timeMs
        // Adding 500 rounds to the nearest second instead of truncating: 1499 ms shows 00:01,
        // while 1500 ms shows 00:02.
        ms += 500
        val seconds = ms / 1000 % 60
        val minutes = ms / (60 * 1000) % 60
        val hours = ms / (60 * 60 * 1000)
        val text: String = if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
        return text
    }

    /**
     * 传入多少秒，转为时分秒格式
     *
     * @param timeS timeS
     * @return String
     */
    fun stringForTimeS(timeS: Int): String {
        val seconds = timeS % 60              //秒
        val minutes = timeS / 60 % 60         //分
        // For example, 3725 s gives 1 hour, 2 minutes and 5 seconds, printed as 1:02:05.
        val hours = timeS / 3600              //时

        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }
}
