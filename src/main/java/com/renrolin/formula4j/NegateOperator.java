/*
 * Returns the arithmetic negation of the first argument; 0.0 becomes -0.0 and NaN stays NaN.
 */
package com.renrolin.formula4j;

class NegateOperator implements DoubleArrayFunction {

    final StandardLibrary library;

    NegateOperator(StandardLibrary library) {
        this.library = library;
    }

    @Override
    public double evaluate(double[] arguments) {
        return -arguments[0];
    }

}
