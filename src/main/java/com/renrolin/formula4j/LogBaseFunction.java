/*
 * Logarithm of the second argument in the base given by the first, worked out as ln(x)/ln(base). A
 * bad base or argument gives NaN, or one of three formula errors when the formula config for the
 * library's locale enables throwing.
 */
package com.renrolin.formula4j;

import com.renrolin.formula4j.config.FormulaGlobalConfig;
import com.renrolin.formula4j.error.FormulaErrorFactory;

class LogBaseFunction implements DoubleArrayFunction {
    final StandardLibrary context;

    @Override
    public double evaluate(double[] args) {
        double result = Double.NaN;

        // Checks run in order: base at most zero, then base exactly one, then argument at most
        // zero. So base 0 with argument -1 reports the first case.
        if (args[0] <= 0.0D) {

            if (FormulaGlobalConfig.getInstance(this.context.locale).getBasicAUThrowsException()) {
                throw FormulaErrorFactory.getInstance(this.context.locale).newError(3, "FE30011");
            }
        } else if (args[0] == 1.0D) {

            if (FormulaGlobalConfig.getInstance(this.context.locale).getBasicAUThrowsException()) {
                throw FormulaErrorFactory.getInstance(this.context.locale).newError(3, "FE30012");
            }

        } else if (args[1] <= 0.0D) {

            if (FormulaGlobalConfig.getInstance(this.context.locale).getBasicAUThrowsException()) {
                throw FormulaErrorFactory.getInstance(this.context.locale).newError(3, "FE30013");
            }
        } else {

            // For example, base 10 and argument 100 give about 2.0. A NaN in either argument
            // passes all three checks and gives NaN here.
            result = Math.log(args[1]) / Math.log(args[0]);
        }

        return result;
    }

    LogBaseFunction(final StandardLibrary context) {
        this.context = context;
    }

}
