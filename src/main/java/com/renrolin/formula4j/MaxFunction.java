/*
 * Larger of the first two arguments by Math.max, which returns NaN if either is NaN and ranks 0.0
 * above -0.0.
 */
package com.renrolin.formula4j;

class MaxFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        return Math.max(values[0], values[1]);
    }

    MaxFunction(final StandardLibrary context) {
        this.context = context;
    }

}
