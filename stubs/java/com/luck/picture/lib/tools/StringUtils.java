// Stands in for PictureSelector 2.2's com.luck.picture.lib.tools.StringUtils (not served).
package com.luck.picture.lib.tools;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

public final class StringUtils {
    private StringUtils() {
    }

    /** Puts drawable on the left (index 0), top (1), right (2) or bottom (3) of the text. */
    public static void modifyTextViewDrawable(TextView v, Drawable drawable, int index) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        Drawable[] drawables = new Drawable[4];
        drawables[index] = drawable;
        v.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
