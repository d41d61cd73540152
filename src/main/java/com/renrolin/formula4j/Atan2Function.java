/*
 * Returns Math.atan2 with the first argument as y and the second as x, in radians from -pi to pi.
 */
package com.renrolin.formula4j;

class Atan2Function implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        return Math.atan2(values[0], values[1]);
    }

    Atan2Function(final StandardLibrary context) {
        this.context = context;
    }

}
