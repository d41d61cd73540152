/*
 * Returns 1.0 when the first two arguments differ, else 0.0; NaN compared with anything gives 1.0.
 */
package com.renrolin.formula4j;

class NotEqualFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        return (values[0] != values[1]) ? 1.0D : 0.0D;
    }

    NotEqualFunction(final StandardLibrary context) {
        this.context = context;
    }

}
