/*
 * Contract: turn a double array into one double, and report an int arity.
 */
package com.renrolin.formula4j;

public interface FormulaFunction {

    double evaluate(double[] d);

    int arity();

}
