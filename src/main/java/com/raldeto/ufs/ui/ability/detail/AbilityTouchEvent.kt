/*
 * Callback that a host context implements to receive raw touch events from ability-gap rows.
 */
package com.raldeto.ufs.ui.ability.detail

import android.view.MotionEvent

interface AbilityTouchEvent {
    fun touchListener(event: MotionEvent)
}
