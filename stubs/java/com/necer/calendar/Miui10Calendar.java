// Stands in for NCalendar's com.necer.calendar.Miui10Calendar (not served): a month grid of plain
// TextViews, Sunday first, that selects a day on a tap and flips a month with toLastPager/toNextPager.
package com.necer.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.necer.entity.NDate;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.painter.InnerPainter;

import org.joda.time.LocalDate;

/**
 * Draws the selected day's month as rows of TextViews, Sunday first, and rebuilds the whole grid
 * on every selection. Unlike NCalendar's Miui10Calendar, it has no swipe between pages and no
 * folding to a week view, so onCalendarStateChanged is never called.
 */
public class Miui10Calendar extends LinearLayout {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final InnerPainter painter = new InnerPainter();
    private OnCalendarChangedListener listener;
    private LocalDate selected = new LocalDate();

    public Miui10Calendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        notifyAllView();
    }

    public InnerPainter getCalendarPainter() {
        return painter;
    }

    /** Reports the selected day at once (isClick false), as the calendar does when it first shows. */
    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        this.listener = listener;
        select(selected, false);
    }

    public void toLastPager() {
        select(selected.minusMonths(1), false);
    }

    public void toNextPager() {
        select(selected.plusMonths(1), false);
    }

    private void select(LocalDate date, boolean isClick) {
        selected = date;
        notifyAllView();
        if (listener != null) {
            listener.onCalendarDateChanged(new NDate(date), isClick);
        }
    }

    /** Draws the month of the selected day again, with the painter's points. */
    public void notifyAllView() {
        removeAllViews();
        LinearLayout row = newRow();
        for (String name : WEEK) {
            row.addView(newCell(name));
        }
        LocalDate first = selected.withDayOfMonth(1);
        int lead = first.getDayOfWeek() % 7; // Joda: Monday 1 .. Sunday 7
        int days = first.dayOfMonth().getMaximumValue();
        for (int i = 0; i < 42 && (i < lead + days || i % 7 != 0); i++) {
            if (i % 7 == 0) {
                row = newRow();
            }
            if (i < lead || i >= lead + days) {
                row.addView(newCell(""));
                continue;
            }
            final LocalDate day = first.plusDays(i - lead);
            TextView cell = newCell(day.getDayOfMonth() + (painter.hasPoint(day) ? "\n•" : ""));
            if (day.equals(selected)) {
                cell.setBackgroundColor(Color.rgb(0x1E, 0x6F, 0xD9));
                cell.setTextColor(Color.WHITE);
            } else if (day.equals(new LocalDate())) {
                cell.setTextColor(Color.rgb(0x1E, 0x6F, 0xD9));
            }
            cell.setOnClickListener(v -> select(day, true));
            row.addView(cell);
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.DKGRAY);
        cell.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return cell;
    }
}
