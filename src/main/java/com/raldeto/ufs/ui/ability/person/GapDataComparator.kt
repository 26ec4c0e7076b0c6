/*
 * Ranks GapData entries by the difference between their high and low values, with each value
 * scaled by 100 and truncated to Int before subtracting.
 */
package com.raldeto.ufs.ui.ability.person

import com.raldeto.ufs.ui.ability.GapData

// Orders entries by their gap (high minus low) from largest to smallest.
object GapDataComparator : Comparator<GapData> {

    override fun compare(gapData1: GapData, gapData2: GapData): Int {
        // A null value counts as 0, and 0.756 becomes 75, so gaps that differ by less than 0.01
        // can compare equal.
        val highValue1 = (gapData1.highValue?.toFloat()?.times(100))?.toInt() ?: 0
        val lowValue1 = (gapData1.lowValue?.toFloat()?.times(100))?.toInt() ?: 0
        val highValue2 = (gapData2.highValue?.toFloat()?.times(100))?.toInt() ?: 0
        val lowValue2 = (gapData2.lowValue?.toFloat()?.times(100))?.toInt() ?: 0

        val gap1 = highValue1 - lowValue1
        val gap2 = highValue2 - lowValue2
        // Gaps of 30 and 50 give 50 - 30 = 20, which is positive, so the second entry sorts first.
        return gap2 - gap1
    }

}
