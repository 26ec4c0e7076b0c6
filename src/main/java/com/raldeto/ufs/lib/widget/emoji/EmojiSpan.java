/*
 * Extends ImageSpan so an inline image lines up with the surrounding text. getSize reshapes the
 * line's font metrics around the image height and reports the drawable's right bound as the span
 * width. draw centres the drawable vertically in the line box.
 */
package com.raldeto.ufs.lib.widget.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmojiSpan extends ImageSpan{
    public EmojiSpan(Drawable b) {
        super(b);
    }

    public EmojiSpan(Context context, int drawableRes) {
        super(context, drawableRes);
    }

    /** 使表情图与文字对齐 **/
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int imageHeight = rect.bottom - rect.top;

            // Shifts the image up by a quarter of the font height: a font height of 40 and an
            // image height of 60 give an ascent of -40 and a descent of 20.
            int marginTextOffset = fontHeight / 4;
            int centerY = imageHeight / 2 - marginTextOffset;
            //上下文字顶部对齐,表情图居中
            fm.top = fm.ascent = -(imageHeight / 2 + marginTextOffset);
            fm.bottom = centerY;
            fm.descent = centerY;
        }
        return rect.right;
    }

    /** 使表情图与文字对齐 **/
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // Centres the drawable between top and bottom: a line from 0 to 80 with a drawable bottom
        // of 60 gives an offset of 10. save and restore keep the translation from affecting later
        // drawing.
        int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

}
