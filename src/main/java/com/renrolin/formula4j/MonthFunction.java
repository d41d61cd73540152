/*
 * Returns the month, 1 to 12, of a millisecond timestamp in a zero-offset GMT zone.
 */
package com.renrolin.formula4j;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

class MonthFunction implements DoubleArrayFunction {
    final StandardLibrary context;
    private final TimeZone timeZone;

    @Override
    public double evaluate(final double[] values) {

        // The cast drops any fraction toward zero before the timestamp is used.
        final long l = (long) values[0];
        final GregorianCalendar gregorianCalendar = new GregorianCalendar(this.timeZone);
        // The earliest possible Gregorian change keeps the calendar Gregorian for dates before
        // 1582 as well.
        gregorianCalendar.setGregorianChange(new Date(Long.MIN_VALUE));
        gregorianCalendar.setTimeInMillis(l);
        // Calendar counts months from 0, so one is added: timestamp 0, in January 1970, gives 1.
        return gregorianCalendar.get(Calendar.MONTH) + 1;
    }

    MonthFunction(final StandardLibrary context) {
        this.context = context;
        this.timeZone = new SimpleTimeZone(0, "GMT+00:00");
    }

}
