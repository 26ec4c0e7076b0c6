// Stands in for PictureSelector 2.2's com.luck.picture.lib.tools.DateUtils (not served).
package com.luck.picture.lib.tools;

import java.util.Locale;

public final class DateUtils {
    private DateUtils() {
    }

    /** A duration in milliseconds as "mm:ss", e.g. 65000 as "01:05". */
    public static String timeParse(long duration) {
        long seconds = duration / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
