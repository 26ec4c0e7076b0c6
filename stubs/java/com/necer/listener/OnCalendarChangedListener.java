// Stands in for NCalendar's com.necer.listener.OnCalendarChangedListener (not served).
package com.necer.listener;

import com.necer.entity.NDate;

public interface OnCalendarChangedListener {
    /** isClick is true for a tapped day, false for the first selection and after a page flip. */
    void onCalendarDateChanged(NDate date, boolean isClick);

    void onCalendarStateChanged(boolean isMonthSate);
}
