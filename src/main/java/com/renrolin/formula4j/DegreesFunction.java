/*
 * Converts the first argument from radians to degrees, so pi gives 180.0.
 */
package com.renrolin.formula4j;

class DegreesFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        return Math.toDegrees(values[0]);
    }

    DegreesFunction(final StandardLibrary context) {
        this.context = context;
    }

}
