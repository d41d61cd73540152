/*
 * Passes the first operand, v[0], to StringUtils.round; later operands are ignored and the stored
 * library is never read.
 */
package com.renrolin.formula4j;

import com.renrolin.common.StringUtils;

/**
 * Rounds the operand.
 *
 */
class RoundEvaluator implements DoubleArrayFunction {
   final StandardLibrary library;

   RoundEvaluator(StandardLibrary library) {
      this.library = library;
   }

   @Override
   public double evaluate(double[] v) {
      return StringUtils.round(v[0]);
   }
}
