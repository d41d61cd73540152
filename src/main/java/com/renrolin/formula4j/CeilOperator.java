/*
 * Rounds the first argument toward positive infinity with Math.ceil, so 2.1 gives 3.0 and -2.1
 * gives -2.0.
 */
package com.renrolin.formula4j;

class CeilOperator implements DoubleArrayFunction {
    final StandardLibrary library;

    CeilOperator(StandardLibrary library) {
        this.library = library;
    }

    @Override
    public double evaluate(double[] arguments) {
        return Math.ceil(arguments[0]);
    }
}
