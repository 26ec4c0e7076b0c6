/*
 * Returns the same HttpState object; on SUCCESS it first re-sorts the payload's gapData with
 * GapDataComparator, and other states pass through unchanged.
 */
package com.raldeto.ufs.ui.ability.person

import androidx.arch.core.util.Function

import com.raldeto.ufs.http.HttpState
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.ui.ability.UserSkillData

object AbilityCenterStateMapper : Function<HttpState<UserSkillData>, HttpState<UserSkillData>> {

    override fun apply(input: HttpState<UserSkillData>): HttpState<UserSkillData> {
        if (input.state == HttpStateEnum.SUCCESS) {
            // A null payload or null gapData leaves gapData null.
            input.t?.gapData = input.t?.gapData?.sortedWith(GapDataComparator)?.toMutableList()
        }
        return input;
    }

}
