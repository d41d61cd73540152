/*
 * Rounds an integral millisecond timestamp down to midnight GMT of its day; any other input gives
 * NaN.
 */
package com.renrolin.formula4j;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

class DayStartFunction implements DoubleArrayFunction {
    final StandardLibrary context;
    private final TimeZone timeZone;

    @Override
    public double evaluate(final double[] values) {

        final long l = (long) values[0];
        // Rejects fractions and NaN: 1.5 casts to 1, which differs from 1.5, and NaN casts to 0,
        // which never equals NaN.
        if (l != values[0]) {
            return Double.NaN;
        }
        final GregorianCalendar gregorianCalendar = new GregorianCalendar(this.timeZone);
        gregorianCalendar.setGregorianChange(new Date(Long.MIN_VALUE));
        gregorianCalendar.setTimeInMillis(l);
        // Clears the four time fields. For example, 90061001 (2 Jan 1970 01:01:01.001) gives
        // 86400000, and -1 gives -86400000, the start of the previous day, rather than 0.
        gregorianCalendar.set(Calendar.HOUR_OF_DAY, 0);
        gregorianCalendar.set(Calendar.MINUTE, 0);
        gregorianCalendar.set(Calendar.SECOND, 0);
        gregorianCalendar.set(Calendar.MILLISECOND, 0);
        return gregorianCalendar.getTimeInMillis();
    }

    DayStartFunction(final StandardLibrary context) {
        this.context = context;
        this.timeZone = new SimpleTimeZone(0, "GMT+00:00");
    }

}
