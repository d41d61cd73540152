/*
 * Returns a pseudo-random value in [0, 1) from Math.random, ignoring any arguments.
 */
package com.renrolin.formula4j;

class RandomFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        return Math.random();
    }

    RandomFunction(final StandardLibrary context) {
        this.context = context;
    }

}
