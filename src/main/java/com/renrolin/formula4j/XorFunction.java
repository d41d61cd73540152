/*
 * Exclusive OR: 1.0 when exactly one of the two arguments is nonzero, else 0.0; NaN counts as
 * nonzero.
 */
package com.renrolin.formula4j;

class XorFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        final boolean b = values[0] != 0.0D;
        final boolean b2 = values[1] != 0.0D;
        return b != b2 ? 1.0D : 0.0D;
    }

    XorFunction(final StandardLibrary context) {
        this.context = context;
    }

}
