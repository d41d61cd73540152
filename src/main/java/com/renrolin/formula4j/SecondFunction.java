/*
 * Returns the second of the minute, 0 to 59, of a millisecond timestamp in a zero-offset GMT zone.
 */
package com.renrolin.formula4j;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

class SecondFunction implements DoubleArrayFunction {
    final StandardLibrary context;
    private final TimeZone timeZone;

    @Override
    public double evaluate(final double[] values) {

        // The cast drops the fraction toward zero; for example, -1 is 23:59:59.999 of the day
        // before, so second 59.
        final long l = (long) values[0];
        final GregorianCalendar gregorianCalendar = new GregorianCalendar(this.timeZone);
        // The earliest possible Gregorian change keeps the calendar Gregorian for dates before
        // 1582 as well.
        gregorianCalendar.setGregorianChange(new Date(Long.MIN_VALUE));
        gregorianCalendar.setTimeInMillis(l);
        return gregorianCalendar.get(Calendar.SECOND);
    }

    SecondFunction(final StandardLibrary context) {
        this.context = context;
        this.timeZone = new SimpleTimeZone(0, "GMT+00:00");
    }

}
