/*
 * Collects stateless helpers for phone-number checks, keyword highlighting, a leading image badge,
 * version comparison and percentage text. Both search helpers lower-case the text and the keyword
 * and quote the keyword, so matching ignores case and treats regex characters literally.
 * checkVersion compares three-part dotted versions one part at a time.
 */
package com.raldeto.ufs.lib.utils

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat
import com.raldeto.ufs.lib.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.regex.Pattern

/**
 * Description: tools
 */
object Tools {

    fun isMobile(phoneNumber: String): Boolean {
        if (phoneNumber.isEmpty() || phoneNumber.length < 11 || TextUtils.isEmpty(phoneNumber)) {
            return false
        } else {
            // Requires exactly 11 digits with a leading 1, so 12 digits pass the length check but
            // fail here.
            val pattern = Pattern.compile("^1[0-9]{10}$")
            val matcher = pattern.matcher(phoneNumber)
            return matcher.matches()
        }
    }

    fun matchSearchText(color: Int, text: String, keyWord: String): SpannableString {

        val textL = text.toLowerCase()
        val keyL = keyWord.toLowerCase()
        val pattern = Pattern.compile(Pattern.quote(keyL))
        val matcher = pattern.matcher(textL)
        val span = SpannableString(text)

        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()

            val span2 = ForegroundColorSpan(color)
            span.setSpan(span2, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return span
    }

    /**
     * Returns flattened start/end pairs with exclusive ends: text "Abcab" with key "ab" yields [0,
     * 2, 3, 5].
     */
    fun matchSearchText(text: String, keyWord: String): ArrayList<Int> {

        val arrayList = arrayListOf<Int>()
        val textL = text.toLowerCase()
        val keyL = keyWord.toLowerCase()
        val pattern = Pattern.compile(Pattern.quote(keyL))
        val matcher = pattern.matcher(textL)

        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()

            arrayList.add(start)
            arrayList.add(end)
        }

        return arrayList
    }

    fun topMethod(context: Context, textString: String, resId: Int = R.drawable.icon_top_blue): SpannableString? {
        val spannableString = SpannableString("[TOP]$textString")
        val drawable = ContextCompat.getDrawable(context, resId)!!
        // ImageSpan sizes itself from the drawable's bounds, so they must be set first.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val span = ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM)
        // Covers the five characters of "[TOP]" so the drawable is drawn in their place.
        spannableString.setSpan(span, 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * 根据规则检查版本号
     * @param newCode 新版本号
     * @param currentCode 当期版本号
     * @return 当提供的参数为空或者参数大于允许的版本号范围，都返回 false
     */
    fun checkVersion(newCode: String?, currentCode: String?): Boolean {
        if (newCode.isNullOrEmpty() || currentCode.isNullOrEmpty()) return false
        val ns = newCode.split(".")
        val cs = currentCode.split(".")

        // A current version whose third part ends in "test" never reports an update.
        if (cs.size == 3 && cs[2].endsWith("test")) {
            return false
        }

        // Both versions need exactly three parts. Major decides if it differs, then minor, then
        // patch, and only a strictly greater new part returns true: 1.2.0 against 1.1.9 is true.
        return if (ns.size == cs.size && ns.size == 3 && cs.size == 3) {

            if (ns[0] == cs[0]) {  //   1.0.0  ---  1.0.1
                if (ns[1] == cs[1]) {   //  1.0.3  ---  1.0.5
                    // Parts compare as numbers (the shorter padded with zeros), so "10" ranks above "9".
                    ns[2].padStart(cs[2].length, '0') > cs[2].padStart(ns[2].length, '0')
                } else {    //  1.1.0  ---  1.2.0
                    ns[1].padStart(cs[1].length, '0') > cs[1].padStart(ns[1].length, '0')
                }
            } else {      //  1.0.0  ---  2.5.9
                ns[0].padStart(cs[0].length, '0') > cs[0].padStart(ns[0].length, '0')
            }

        } else false

    }

    fun addPercent(d: Double?, decimals: Int = 1): String {
        val big = BigDecimal.valueOf(d ?: 0.00)
        // Whole numbers and null print without decimals, so 12.0 gives "12%". Other values round
        // half-up, so 12.345 gives "12.3%" with the default scale.
        return if (d == null || d.compareTo(d.toInt()) == 0) {
            "${big.setScale(0)}%"
        } else {
            "${big.setScale(decimals, RoundingMode.HALF_UP)}%"
        }
    }
}
