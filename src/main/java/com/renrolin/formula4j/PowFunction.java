/*
 * Raises the first argument to the power of the second with Math.pow, so 2 and 10 give 1024.0.
 */
package com.renrolin.formula4j;

class PowFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(double[] args) {
        return Math.pow(args[0], args[1]);
    }

    PowFunction(final StandardLibrary context) {
        this.context = context;
    }

}
