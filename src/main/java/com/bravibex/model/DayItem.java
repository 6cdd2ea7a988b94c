/*
 * Holds plain mutable fields for one entry of the week strip. currentDate is compared against
 * dateValue to decide highlighting, so both must use the same "dd" format.
 */
package com.bravibex.model;

/** One day of the week strip. */
public class DayItem {

    /** "EEE", e.g. "Mon". */
    public String day;
    /** Day of month, "dd". */
    public String dateValue;
    /** Day of month ("dd") of the date in focus; the item with the same dateValue is highlighted. */
    public String currentDate;
    public long timeInMillis;

    public DayItem(String day, String dateValue, String currentDate, long timeInMillis) {
        this.day = day;
        this.dateValue = dateValue;
        this.currentDate = currentDate;
        this.timeInMillis = timeInMillis;
    }
}
