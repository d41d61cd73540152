/*
 * Returns the absolute value of the first argument; NaN stays NaN.
 */
package com.renrolin.formula4j;

class AbsFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        return Math.abs(values[0]);
    }

    AbsFunction(final StandardLibrary context) {
        this.context = context;
    }

}
