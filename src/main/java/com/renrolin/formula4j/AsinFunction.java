/*
 * Arc sine of the first argument. A value outside -1..1 gives NaN, or throws a formula error when
 * the formula config for the library's locale enables throwing.
 */
package com.renrolin.formula4j;

import com.renrolin.formula4j.config.FormulaGlobalConfig;
import com.renrolin.formula4j.error.FormulaErrorFactory;

class AsinFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(double[] args) {
        double rvs = Double.NaN;

        // NaN fails this test and goes on to Math.asin, which returns NaN without checking the
        // config.
        if (Math.abs(args[0]) > 1.0D) {

            if (FormulaGlobalConfig.getInstance(this.context.locale).getBasicAUThrowsException()) {
                throw FormulaErrorFactory.getInstance(this.context.locale).newError(3, "FE30034");
            }
        } else {

            rvs = Math.asin(args[0]);
        }
        return rvs;
    }

    AsinFunction(final StandardLibrary context) {
        this.context = context;
    }

}
