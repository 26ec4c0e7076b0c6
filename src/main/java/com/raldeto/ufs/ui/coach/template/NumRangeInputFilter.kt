package com.raldeto.ufs.ui.coach.template

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps a score field to a number from 0 to max with at most one decimal place, e.g. "4" or
 * "4.5" with the default 5 (the 1-to-5 rubric); KA rows pass 3. An edit that would leave anything
 * else in the field is refused and the text stays as it was.
 */
class NumRangeInputFilter(private val max: Int = 5) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) +
                dest.subSequence(dend, dest.length)
        if (result.isEmpty()) {
            return null
        }
        val valid = Regex("\\d+(\\.\\d?)?").matches(result) && (result.toFloatOrNull() ?: Float.MAX_VALUE) <= max
        return if (valid) null else dest.subSequence(dstart, dend)
    }
}
