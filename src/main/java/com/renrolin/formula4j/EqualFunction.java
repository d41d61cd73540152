/*
 * Returns 1.0 when the first two arguments are equal as numbers, else 0.0; NaN equals nothing, and
 * 0.0 equals -0.0.
 */
package com.renrolin.formula4j;

class EqualFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        return (values[0] == values[1]) ? 1.0D : 0.0D;
    }

    EqualFunction(final StandardLibrary context) {
        this.context = context;
    }

}
