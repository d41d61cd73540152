/*
 * Returns the sine of the first argument, read as radians; infinite or NaN input gives NaN.
 */
package com.renrolin.formula4j;

class SinFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        return Math.sin(values[0]);
    }

    SinFunction(final StandardLibrary context) {
        this.context = context;
    }

}
