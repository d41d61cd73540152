/*
 * Returns the tangent of the first argument, read as radians; infinite or NaN input gives NaN.
 */
package com.renrolin.formula4j;

class TanFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        return Math.tan(values[0]);
    }

    TanFunction(final StandardLibrary context) {
        this.context = context;
    }

}
