/*
 * Logical OR of two numbers, each true when nonzero; the result is 1.0 or 0.0. NaN counts as true.
 */
package com.renrolin.formula4j;

class OrFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        boolean b = false;

        if (values[0] != 0.0D) {
            b = true;
        }

        if (values[1] != 0.0D) {
            b = true;
        }
        return b ? 1.0D : 0.0D;
    }

    OrFunction(final StandardLibrary context) {
        this.context = context;
    }

}
