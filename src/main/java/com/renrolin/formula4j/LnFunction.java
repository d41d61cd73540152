/*
 * Natural logarithm of the first argument. Zero or negative input gives NaN, or throws a formula
 * error when the formula config for the library's locale enables throwing.
 */
package com.renrolin.formula4j;

import com.renrolin.formula4j.config.FormulaGlobalConfig;
import com.renrolin.formula4j.error.FormulaErrorFactory;

class LnFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(final double[] values) {
        double rvs = Double.NaN;
        // NaN fails this test and goes on to Math.log, which returns NaN without checking the
        // config.
        if (values[0] <= 0.0D) {

            if (FormulaGlobalConfig.getInstance(this.context.locale).getBasicAUThrowsException()) {
                throw FormulaErrorFactory.getInstance(this.context.locale).newError(3, "FE30009");
            }
        } else {

            rvs = Math.log(values[0]);
        }
        return rvs;
    }

    LnFunction(final StandardLibrary context) {
        this.context = context;
    }

}
