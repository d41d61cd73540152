package com.renrolin.formula4j;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Like a time-of-day extraction, but it also clears milliseconds: a whole-millisecond GMT
 * timestamp becomes the milliseconds since midnight, rounded down to a whole second.
 */
class TimeOfDaySecondsFunction implements DoubleArrayFunction {
    final StandardLibrary context;
    private final TimeZone timeZone;

    @Override
    public double evaluate(final double[] values) {

        final long l = (long) values[0];
        // Fractions and NaN fail this round-trip test through long and return NaN.
        if (l != values[0]) {
            return Double.NaN;
        }
        final GregorianCalendar gregorianCalendar = new GregorianCalendar(this.timeZone);
        gregorianCalendar.setGregorianChange(new Date(Long.MIN_VALUE));
        gregorianCalendar.setTimeInMillis(l);
        // The date moves to 1 January 1970 and the millisecond field is cleared, so 90061001 (2
        // Jan 1970 01:01:01.001) gives 3661000.
        gregorianCalendar.set(Calendar.YEAR, 1970);
        gregorianCalendar.set(Calendar.MONTH, Calendar.JANUARY);
        gregorianCalendar.set(Calendar.DAY_OF_MONTH, 1);
        gregorianCalendar.set(Calendar.MILLISECOND, 0);
        return gregorianCalendar.getTimeInMillis();
    }

    TimeOfDaySecondsFunction(final StandardLibrary context) {
        this.context = context;
        this.timeZone = new SimpleTimeZone(0, "GMT+00:00");
    }

}
