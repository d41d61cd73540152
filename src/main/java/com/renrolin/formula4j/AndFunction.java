/*
 * Logical AND of two numbers, each true when nonzero; the result is 1.0 or 0.0. NaN counts as
 * true.
 */
package com.renrolin.formula4j;

class AndFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        boolean b = true;

        if (values[0] == 0.0D) {
            b = false;
        }

        if (values[1] == 0.0D) {
            b = false;
        }
        return b ? 1.0D : 0.0D;
    }

    AndFunction(final StandardLibrary context) {
        this.context = context;
    }

}
