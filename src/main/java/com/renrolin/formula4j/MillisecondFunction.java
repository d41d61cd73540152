/*
 * Returns the millisecond field, 0 to 999, of a timestamp in a zero-offset GMT zone.
 */
package com.renrolin.formula4j;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

class MillisecondFunction implements DoubleArrayFunction {
    final StandardLibrary context;
    private final TimeZone timeZone;

    @Override
    public double evaluate(final double[] values) {

        // The cast drops the fraction toward zero; negative times count back from the second, so
        // -1 gives 999.
        final long l = (long) values[0];

        final GregorianCalendar gregorianCalendar = new GregorianCalendar(this.timeZone);
        // The earliest possible Gregorian change keeps the calendar Gregorian for dates before
        // 1582 as well.
        gregorianCalendar.setGregorianChange(new Date(Long.MIN_VALUE));
        gregorianCalendar.setTimeInMillis(l);
        return gregorianCalendar.get(Calendar.MILLISECOND);
    }

    MillisecondFunction(final StandardLibrary context) {
        this.context = context;
        this.timeZone = new SimpleTimeZone(0, "GMT+00:00");
    }

}
