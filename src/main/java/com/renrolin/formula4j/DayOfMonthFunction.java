/*
 * Returns the day of the month, 1 to 31, of a millisecond timestamp read in a fixed GMT zone.
 */
package com.renrolin.formula4j;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

class DayOfMonthFunction implements DoubleArrayFunction {
    final StandardLibrary context;
    private final TimeZone timeZone;

    @Override
    public double evaluate(final double[] values) {

        // The cast drops the fraction toward zero, so 86399999.9 becomes 86399999, which is still
        // day 1.
        final long l = (long) values[0];
        final GregorianCalendar gregorianCalendar = new GregorianCalendar(this.timeZone);
        // Setting the Gregorian change to the earliest possible Date makes the calendar purely
        // Gregorian, so dates before 1582 are not worked out with Julian rules.
        gregorianCalendar.setGregorianChange(new Date(Long.MIN_VALUE));
        gregorianCalendar.setTimeInMillis(l);
        return gregorianCalendar.get(Calendar.DAY_OF_MONTH);
    }

    DayOfMonthFunction(final StandardLibrary context) {
        this.context = context;
        // Zero offset and no daylight rules, so the result does not depend on the host's time
        // zone.
        this.timeZone = new SimpleTimeZone(0, "GMT+00:00");
    }

}
