// Stands in for NCalendar's com.necer.entity.NDate (not served): a calendar day as a Joda LocalDate.
package com.necer.entity;

import org.joda.time.LocalDate;

public class NDate {
    private final LocalDate localDate;

    public NDate(LocalDate localDate) {
        this.localDate = localDate;
    }

    public LocalDate getLocalDate() {
        return localDate;
    }
}
