/*
 * Converts the first argument from degrees to radians, so 180 gives pi.
 */
package com.renrolin.formula4j;

class RadiansFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        return Math.toRadians(values[0]);
    }

    RadiansFunction(final StandardLibrary context) {
        this.context = context;
    }

}
