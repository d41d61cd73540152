/*
 * Subtracts the second argument from the first as doubles, so overflow gives infinity.
 */
package com.renrolin.formula4j;

class SubtractFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(double[] args) {
        return args[0] - args[1];
    }

    SubtractFunction(final StandardLibrary context) {
        this.context = context;
    }

}
