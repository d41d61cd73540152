/*
 * Returns the weekday of a millisecond timestamp, read at zero offset on a calendar that is
 * Gregorian for every date. Only the first array value is used.
 */
package com.renrolin.formula4j;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

class GetDayEvaluator implements DoubleArrayFunction {
    final StandardLibrary context;
    private final TimeZone timeZone;

    @Override
    public double evaluate(final double[] values) {

        // Like its siblings, fractions truncate toward zero and NaN becomes 0, i.e. 1970-01-01 GMT.
        final long l = (long) values[0];
        final GregorianCalendar gregorianCalendar = new GregorianCalendar(this.timeZone);
        // Moving the Julian changeover to the earliest date keeps weekdays before 1582 on the
        // Gregorian count.
        gregorianCalendar.setGregorianChange(new Date(Long.MIN_VALUE));
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, hence the minus one: 0 ms is a Thursday,
        // and 5 - 1 gives 4.
        gregorianCalendar.setTimeInMillis(l);
        // The day of the week in GMT, 0 for Sunday up to 6 for Saturday, as the JavaScript getUTCDay.
        return gregorianCalendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    GetDayEvaluator(final StandardLibrary context) {
        this.context = context;
        this.timeZone = new SimpleTimeZone(0, "GMT+00:00");
    }

}
