/*
 * Computes the Java remainder of the first argument by the second; a zero divisor throws or yields
 * NaN, as the locale's global config decides.
 */
package com.renrolin.formula4j;

import com.renrolin.formula4j.error.FormulaErrorFactory;
import com.renrolin.formula4j.config.FormulaGlobalConfig;

class ModuloOperator implements DoubleArrayFunction {

    final StandardLibrary library;

    ModuloOperator(StandardLibrary library) {
        this.library = library;
    }

    @Override
    public double evaluate(double[] arguments) {
        double value;
        if (arguments[1] == 0) {
            if (FormulaGlobalConfig.getInstance(library.locale).getBasicAUThrowsException()) {
                throw FormulaErrorFactory.getInstance(library.locale).newError(3, "FE30056");
            } else {
                value = Double.NaN;
            }
        } else {
            // The result keeps the dividend's sign, e.g. -7 % 3 gives -1.0 and 7.5 % 2 gives 1.5.
            value = arguments[0] % arguments[1];
        }

        return value;
    }
}
