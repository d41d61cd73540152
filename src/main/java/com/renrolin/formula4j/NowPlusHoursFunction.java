/*
 * Returns the current epoch milliseconds plus the first argument taken as hours; for example, 1.5
 * adds 5400000.
 */
package com.renrolin.formula4j;

class NowPlusHoursFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        final double hours = values[0];
        // The offset is cut to a whole millisecond before the clock value is added.
        return (long) (hours * 3600.0D * 1000.0D) + System.currentTimeMillis();
    }

    NowPlusHoursFunction(final StandardLibrary context) {
        this.context = context;
    }

}
