/*
 * Divides the first argument by the second; a zero divisor throws a formula error or yields NaN,
 * as the locale's global config decides.
 */
package com.renrolin.formula4j;

import com.renrolin.formula4j.error.FormulaErrorFactory;
import com.renrolin.formula4j.config.FormulaGlobalConfig;

class DivideOperator implements DoubleArrayFunction {

    /**
     * Its locale selects which global config and error factory apply.
     */
    final StandardLibrary library;

    DivideOperator(StandardLibrary library) {
        this.library = library;
    }

    @Override
    public double evaluate(double[] arguments) {
        double value;
        // Exact zero test; -0.0 matches too because -0.0 == 0, so no division by zero is performed
        // here.
        if (arguments[1] == 0) {
            if (FormulaGlobalConfig.getInstance(library.locale).getBasicAUThrowsException()) {
                throw FormulaErrorFactory.getInstance(library.locale).newError(3, "FE30054");
            } else {
                value = Double.NaN;
            }
        } else {
            value = arguments[0] / arguments[1];
        }

        return value;
    }

}
