/*
 * Declares a function that computes one double from an array of doubles.
 */
package com.renrolin.formula4j;

/**
 * 以<b>double</b>数组为参数的函数
 */
public interface DoubleArrayFunction {
    double evaluate(double[] values);
}
