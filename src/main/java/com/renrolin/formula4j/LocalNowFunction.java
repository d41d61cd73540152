/*
 * Returns the current epoch milliseconds shifted by the JVM default zone's offset at that moment,
 * and ignores its arguments.
 */
package com.renrolin.formula4j;

import java.util.TimeZone;

class LocalNowFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        final TimeZone timeZone = TimeZone.getDefault();

        // The clock is read twice, so the offset and the added time come from slightly different
        // instants.
        return timeZone.getOffset(System.currentTimeMillis()) + System.currentTimeMillis();
    }

    LocalNowFunction(final StandardLibrary context) {
        this.context = context;
    }

}
