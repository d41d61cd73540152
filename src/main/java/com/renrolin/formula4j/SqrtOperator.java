/*
 * Returns the square root of the first argument; negative input throws or yields NaN, as the
 * locale's global config decides.
 */
package com.renrolin.formula4j;

import com.renrolin.formula4j.error.FormulaErrorFactory;
import com.renrolin.formula4j.config.FormulaGlobalConfig;

class SqrtOperator implements DoubleArrayFunction {

    final StandardLibrary library;

    SqrtOperator(StandardLibrary library) {
        this.library = library;
    }

    @Override
    public double evaluate(double[] arguments) {
        double result;

        // -0.0 passes this test and Math.sqrt returns -0.0; NaN also passes and comes back as NaN.
        if (arguments[0] < 0) {
            if (FormulaGlobalConfig.getInstance(library.locale).getBasicAUThrowsException()) {
                throw FormulaErrorFactory.getInstance(library.locale).newError(3, "FE30019");
            } else {
                result = Double.NaN;
            }
        } else {
            result = Math.sqrt(arguments[0]);
        }

        return result;
    }
}
