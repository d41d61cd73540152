/*
 * Logical NOT: 0.0 or -0.0 gives 1.0, and any other value, NaN included, gives 0.0.
 */
package com.renrolin.formula4j;

class NotFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        return (values[0] == 0.0D) ? 1.0D : 0.0D;
    }

    NotFunction(final StandardLibrary context) {
        this.context = context;
    }

}
