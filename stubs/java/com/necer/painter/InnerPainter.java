// Stands in for NCalendar's com.necer.painter.InnerPainter (not served): the days the calendar marks
// with a dot, given as "yyyy-MM-dd" strings.
package com.necer.painter;

import org.joda.time.LocalDate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InnerPainter {
    private final Set<String> pointSet = new HashSet<>();

    public void setPointList(List<String> pointList) {
        pointSet.clear();
        if (pointList != null) {
            pointSet.addAll(pointList);
        }
    }

    public boolean hasPoint(LocalDate date) {
        return pointSet.contains(date.toString("yyyy-MM-dd"));
    }
}
