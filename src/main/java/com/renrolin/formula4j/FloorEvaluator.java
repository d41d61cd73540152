/*
 * Returns Math.floor of the first operand, e.g. 2.7 gives 2.0 and -2.3 gives -3.0; any further
 * operands are ignored.
 */
package com.renrolin.formula4j;

/**
 * A Math.floor(x) double --> double evaluator.
 *
 */
class FloorEvaluator implements DoubleArrayFunction {

   final StandardLibrary library;

   FloorEvaluator(StandardLibrary library) {
      this.library = library;
   }

   @Override
   public double evaluate(double[] v) {
      return Math.floor(v[0]);
   }
}
