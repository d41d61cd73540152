/*
 * Returns e raised to the first argument; large inputs overflow to infinity.
 */
package com.renrolin.formula4j;

class ExpFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        return Math.exp(values[0]);
    }

    ExpFunction(final StandardLibrary context) {
        this.context = context;
    }

}
