/*
 * Returns 1.0 when the first argument is at most the second, else 0.0; a NaN operand gives 0.0.
 */
package com.renrolin.formula4j;

class LessOrEqualFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        return (values[0] <= values[1]) ? 1.0D : 0.0D;
    }

    LessOrEqualFunction(final StandardLibrary context) {
        this.context = context;
    }

}
