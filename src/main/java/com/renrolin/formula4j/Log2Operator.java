/*
 * Computes the base-2 logarithm as ln(x)/ln(2); zero or negative input throws or yields NaN, as
 * the locale's global config decides.
 */
package com.renrolin.formula4j;

import com.renrolin.formula4j.error.FormulaErrorFactory;
import com.renrolin.formula4j.config.FormulaGlobalConfig;

class Log2Operator implements DoubleArrayFunction {

    final StandardLibrary library;

    private final double ln2;

    Log2Operator(StandardLibrary library) {
        this.library = library;
        // ln(2) is computed once per instance so that each call needs one Math.log; x=8 gives
        // about 3, possibly off in the last bit.
        ln2 = Math.log(2);

    }

    @Override
    public double evaluate(double[] arguments) {
        double result;
        // Zero is rejected as well, where Math.log would give -Infinity; NaN input fails this test
        // and reaches Math.log, which returns NaN.
        if (arguments[0] <= 0) {
            if (FormulaGlobalConfig.getInstance(library.locale).getBasicAUThrowsException()) {
                throw FormulaErrorFactory.getInstance(library.locale).newError(3, "FE30015");
            } else {
                result = Double.NaN;
            }
        } else {
            result = Math.log(arguments[0]) / ln2;
        }

        return result;
    }
}
