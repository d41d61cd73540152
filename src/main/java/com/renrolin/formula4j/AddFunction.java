/*
 * Adds the first two arguments as doubles, so overflow gives infinity rather than an error.
 */
package com.renrolin.formula4j;

class AddFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(double[] args) {
        return args[0] + args[1];
    }

    AddFunction(final StandardLibrary context) {
        this.context = context;
    }

}
