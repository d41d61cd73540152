/*
 * Returns the second argument when the first is nonzero, otherwise the third; both branches arrive
 * already evaluated, and a NaN condition picks the second.
 */
package com.renrolin.formula4j;

class IfFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        if (values[0] != 0.0D) {
            return values[1];
        }
        return values[2];
    }

    IfFunction(final StandardLibrary context) {
        this.context = context;
    }

}
