package com.raldeto.ufs.lib.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

/**
 * Shows text (e.g. "回复 name: ") in color in place of the characters it covers, so the prefix
 * is seen but is not part of the edited text.
 */
class ReplySpan(private val text: String, private val color: Int) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (fm != null) {
            paint.getFontMetricsInt(fm)
        }
        return paint.measureText(this.text).toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val oldColor = paint.color
        paint.color = color
        canvas.drawText(this.text, x, y.toFloat(), paint)
        paint.color = oldColor
    }
}
