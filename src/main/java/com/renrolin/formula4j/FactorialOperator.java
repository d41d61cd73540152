/*
 * Computes n! for whole n from 0 to 20 by repeated long multiplication; any other input throws or
 * yields NaN, as the locale's global config decides.
 */
package com.renrolin.formula4j;

import com.renrolin.formula4j.error.FormulaErrorFactory;
import com.renrolin.formula4j.config.FormulaGlobalConfig;

class FactorialOperator implements DoubleArrayFunction {

    final StandardLibrary library;

    FactorialOperator(StandardLibrary library) {
        this.library = library;
    }

    @Override
    public double evaluate(double[] arguments) {
        double result;
        long number = (long) arguments[0];

        // The cast check rejects fractions (2.5 casts to 2, which differs) and NaN (it casts to
        // 0); the cap of 20 holds because 20! fits in a long while 21! overflows.
        if ((number != arguments[0]) || (number < 0) || (number > 20)) {
            if (FormulaGlobalConfig.getInstance(library.locale).getBasicAUThrowsException()) {
                throw FormulaErrorFactory.getInstance(library.locale).newError(3, "FE30060");
            } else {
                result = Double.NaN;
            }
        } else if ((number == 0) || (number == 1)) {
            result = 1;
        } else {
            // Multiplies downward until remaining reaches 1, e.g. 4 gives 4*3*2 = 24.
            long value = 1;
            long remaining = number;
            while (remaining > 1) {
                value *= remaining;
                remaining--;
            }
            result = value;
        }
        return result;
    }

}
