/*
 * Raises the first argument to the power of the second with Math.pow, e.g. 2 and 10 give 1024.0.
 */
package com.renrolin.formula4j;

class PowerOperator implements DoubleArrayFunction {

    final StandardLibrary library;

    PowerOperator(StandardLibrary library) {
        this.library = library;
    }

    @Override
    public double evaluate(double[] arguments) {
        return Math.pow(arguments[0], arguments[1]);
    }

}
