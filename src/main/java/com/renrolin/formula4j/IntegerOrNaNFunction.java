/*
 * Passes whole values through and turns fractions into NaN: 3.0 gives 3.0 and 3.5 gives NaN. NaN,
 * or values far beyond the long range such as 1e300, also give NaN.
 */
package com.renrolin.formula4j;

class IntegerOrNaNFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        final long l = (long) values[0];
        return (l != values[0]) ? Double.NaN : l;
    }

    IntegerOrNaNFunction(final StandardLibrary context) {
        this.context = context;
    }

}
