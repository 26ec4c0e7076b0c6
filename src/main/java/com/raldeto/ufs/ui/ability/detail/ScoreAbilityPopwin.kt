/*
 * Shows a wrap-content popup with one skill's title and its high, low and own scores, all copied
 * from the given GapData once during construction; the text is not refreshed if the data changes
 * later.
 */
package com.raldeto.ufs.ui.ability.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.raldeto.ufs.R
import com.raldeto.ufs.ui.ability.GapData

import kotlinx.android.extensions.LayoutContainer

class ScoreAbilityPopwin(context: Context, gapData: GapData) : PopupWindow(), LayoutContainer {


    /**
     * Inflated with no parent on first access, which happens when init assigns contentView.
     */
    override val containerView: View? by lazy {
        LayoutInflater.from(context).inflate(R.layout.popwin_score_ability, null, false)
    }

    init {
        contentView = containerView
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        containerView?.run {
            findViewById<TextView>(R.id.tv_title).text = gapData.skillName
            findViewById<TextView>(R.id.tv_high_score).text = gapData.highValue
            findViewById<TextView>(R.id.tv_low_score).text = gapData.lowValue
            findViewById<TextView>(R.id.tv_self_score).text = gapData.myValue
        }
    }
}
