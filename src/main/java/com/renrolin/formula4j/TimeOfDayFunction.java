/*
 * Keeps only the time of day of a whole-millisecond timestamp by moving its GMT date to 1 January
 * 1970, so the result is milliseconds since midnight; other input gives NaN.
 */
package com.renrolin.formula4j;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

class TimeOfDayFunction implements DoubleArrayFunction {
    final StandardLibrary context;
    private final TimeZone timeZone;

    @Override
    public double evaluate(final double[] values) {

        final long l = (long) values[0];
        // Fractions and NaN fail this round-trip test through long and return NaN before any
        // calendar work.
        if (l != values[0]) {
            return Double.NaN;
        }
        final GregorianCalendar gregorianCalendar = new GregorianCalendar(this.timeZone);
        gregorianCalendar.setGregorianChange(new Date(Long.MIN_VALUE));
        gregorianCalendar.setTimeInMillis(l);
        // Only the date fields change, and hour, minute, second and millisecond stay. For example,
        // 90061001 (2 Jan 1970 01:01:01.001) gives 3661001.
        gregorianCalendar.set(Calendar.YEAR, 1970);
        gregorianCalendar.set(Calendar.MONTH, Calendar.JANUARY);
        gregorianCalendar.set(Calendar.DAY_OF_MONTH, 1);
        return gregorianCalendar.getTimeInMillis();
    }

    TimeOfDayFunction(final StandardLibrary context) {
        this.context = context;
        this.timeZone = new SimpleTimeZone(0, "GMT+00:00");
    }

}
