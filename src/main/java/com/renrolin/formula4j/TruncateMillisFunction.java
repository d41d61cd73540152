/*
 * Drops the millisecond part of a whole-millisecond timestamp in GMT; other input gives NaN.
 */
package com.renrolin.formula4j;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

class TruncateMillisFunction implements DoubleArrayFunction {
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
        // Clearing the field rounds down, so 1999 gives 1000 and -1 gives -1000.
        gregorianCalendar.set(Calendar.MILLISECOND, 0);
        return gregorianCalendar.getTimeInMillis();
    }

    TruncateMillisFunction(final StandardLibrary context) {
        this.context = context;
        this.timeZone = new SimpleTimeZone(0, "GMT+00:00");
    }

}
