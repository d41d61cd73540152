/*
 * Returns the cosine of the first argument, read as radians; infinite or NaN input gives NaN.
 */
package com.renrolin.formula4j;

class CosFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        return Math.cos(values[0]);
    }

    CosFunction(final StandardLibrary context) {
        this.context = context;
    }

}
