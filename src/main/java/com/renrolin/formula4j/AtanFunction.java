/*
 * Returns the arc tangent of the first argument in radians, within -pi/2 to pi/2.
 */
package com.renrolin.formula4j;

class AtanFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        return Math.atan(values[0]);
    }

    AtanFunction(final StandardLibrary context) {
        this.context = context;
    }

}
