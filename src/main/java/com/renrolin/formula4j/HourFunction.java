/*
 * Returns the hour of the day, 0 to 23, of a millisecond timestamp in a zero-offset GMT zone.
 */
package com.renrolin.formula4j;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

class HourFunction implements DoubleArrayFunction {
    final StandardLibrary context;
    private final TimeZone timeZone;

    @Override
    public double evaluate(final double[] values) {

        // The cast drops the fraction toward zero, so -0.5 becomes 0 (hour 0), while -1 falls in
        // hour 23 of the previous day.
        final long l = (long) values[0];
        final GregorianCalendar gregorianCalendar = new GregorianCalendar(this.timeZone);
        // The earliest possible Gregorian change makes the calendar Gregorian for every date,
        // including those before 1582.
        gregorianCalendar.setGregorianChange(new Date(Long.MIN_VALUE));
        gregorianCalendar.setTimeInMillis(l);
        return gregorianCalendar.get(Calendar.HOUR_OF_DAY);
    }

    HourFunction(final StandardLibrary context) {
        this.context = context;
        this.timeZone = new SimpleTimeZone(0, "GMT+00:00");
    }

}
