/*
 * Computes the base-10 logarithm as ln(x)/ln(10); zero or negative input throws or yields NaN, as
 * the locale's global config decides.
 */
package com.renrolin.formula4j;

import com.renrolin.formula4j.error.FormulaErrorFactory;
import com.renrolin.formula4j.config.FormulaGlobalConfig;

class Log10Operator implements DoubleArrayFunction {

    final StandardLibrary library;

    private final double ln10;

    Log10Operator(StandardLibrary library) {
        this.library = library;
        // ln(10) is computed once per instance so that each call needs one Math.log; x=1000 gives
        // about 3, possibly off in the last bit.
        ln10 = Math.log(10);

    }

    @Override
    public double evaluate(double[] arguments) {
        double result;
        // Zero is rejected as well, where Math.log would give -Infinity; NaN input fails this test
        // and reaches Math.log, which returns NaN.
        if (arguments[0] <= 0) {
            if (FormulaGlobalConfig.getInstance(library.locale).getBasicAUThrowsException()) {
                throw FormulaErrorFactory.getInstance(library.locale).newError(3, "FE30017");
            } else {
                result = Double.NaN;
            }
        } else {
            result = Math.log(arguments[0]) / ln10;
        }

        return result;
    }
}
