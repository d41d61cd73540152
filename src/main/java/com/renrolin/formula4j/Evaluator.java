/*
 * Evaluates a formula that is already in postfix order, using a value stack. Operands are pushed,
 * with named ones resolved through the symbol table, and each function pops as many values as its
 * arity and pushes its result. One Evaluator per locale is cached and holds only the locale; the
 * stack and both pools are created anew in every call. Malformed input ends in an error from
 * FormulaErrorFactory rather than a partial result.
 */
package com.renrolin.formula4j;

import com.renrolin.common.locale.LocaleCache;
import com.renrolin.common.locale.LocaleFactory;
import com.renrolin.formula4j.error.FormulaErrorFactory;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

class Evaluator {

    private static final LocaleCache cache = new LocaleCache();

    private static final LocaleFactory factory = new EvaluatorFactory();

    private Locale locale = null;

    Evaluator(Locale locale) {
        this.locale = locale;
    }

    /**
     * Asks the static cache for the locale's instance, handing it the factory that builds one when
     * needed.
     */
    public static synchronized Evaluator getInstance(Locale locale) {
        return (Evaluator) cache.get(locale, factory);
    }

    public double evaluate(List elements, Map symbolTable) {
        Stack stack = new Stack();
        OperandPool operandPool = new OperandPool();
        DoubleArrayPool arrayPool = new DoubleArrayPool();
        Iterator it = elements.iterator();

        if (!it.hasNext()) throw FormulaErrorFactory.getInstance(locale).newError(3, "FE30063");
        
        while (it.hasNext()) {
            Object element = it.next();
            if (element == null) throw FormulaErrorFactory.getInstance(locale).newError(3, "FE30064");
            if (element instanceof Operand) {
                Operand operand = (Operand) element;
                int type = operand.getType();
                // Types 1 and 2 are pushed as they are, type 0 is a name to look up, and any other
                // type is rejected.
                if (type != 2 && type != 1) {
                    if (type == 0) {
                        String token = operand.getDataString();
                        if (token == null || token.equals("")) {
                            throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00018");
                        }

                        if (symbolTable == null) throw FormulaErrorFactory.getInstance(locale).newError(3, "FE30065");
                        Object symbolValue = symbolTable.get(token);
                        if (symbolValue == null) throw FormulaErrorFactory.getInstance(locale).newErrorWithArg(3, "FE30066", token);
                        // The symbol value must be a Number; it is pushed as an operand taken from
                        // the pool, not as the name element itself.
                        if (!(symbolValue instanceof Number)) throw FormulaErrorFactory.getInstance(locale).newErrorWithArg(3, "FE30067", token);
                        double value = ((Number) symbolValue).doubleValue();
                        operand = operandPool.acquire(locale, value);
                    } else {
                        throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00019");
                    }
                }

                stack.push(operand);
            } else {
                if (!(element instanceof FormulaFunction)) {
                    throw FormulaErrorFactory.getInstance(locale).newError(3, "FE30069");
                }

                FormulaFunction function = (FormulaFunction) element;
                int len = function.arity();
                double[] operands = arrayPool.acquireArray(len);

                // Fills the array from its end, so the first-pushed argument lands at index 0: for
                // a b - the pops put b in [1] and a in [0].
                for (; len != 0; --len) {
                    if (stack.isEmpty()) throw FormulaErrorFactory.getInstance(locale).newError(3, "FE30068");
                    Operand operand = (Operand) stack.pop();
                    operands[len - 1] = operand.getValue();
                    // Only type 3 operands go back to the pool; operands from the caller's list
                    // can only be of types 1 or 2 here, so they are never reused.
                    if (operand.getType() == 3) operandPool.recycle(operand);
                }

                double result = function.evaluate(operands);
                stack.push(operandPool.acquire(locale, result));
            }
        }

        // Exactly one value must be left; more than one means some operands were never consumed by
        // a function.
        if (stack.size() != 1)  throw FormulaErrorFactory.getInstance(locale).newError(3, "FE30068");

        double returned = ((Operand) stack.pop()).getValue();
        arrayPool.release();
        operandPool.releaseAll();

        return returned;
    }
}
