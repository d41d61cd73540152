/*
 * Describes a unary or binary operator: its symbol, optional namespace, operand count, priority,
 * prefix or postfix position, and the DoubleArrayFunction that computes it. The table keys,
 * compares and registers operators by namespace, symbol and operand count. The converter reads
 * priority and position to order operators, and the evaluator calls evaluate with the popped
 * operands.
 */
package com.renrolin.formula4j;

import com.renrolin.common.StringUtils;
import com.renrolin.formula4j.error.FormulaErrorFactory;

import java.util.Locale;

public class Operator extends ScriptFunction implements FormulaFunction, Cloneable {

    private String symbol = null;
    /**
     * Higher values bind tighter for binary operators; -1 until set.
     */
    private int priority = -1;
    private int operandCount = 0;
    /**
     * 1 marks a prefix and 2 a postfix unary operator, as toString reports; -1 until set.
     */
    private int position = -1;

    private DoubleArrayFunction function = null;

    public Operator(Locale locale) {
        super(locale);
    }

    /**
     * Joins namespace, symbol and count with commas; a null namespace is appended as the text
     * null, so buildKey(null, "+", 2) gives null,+,2.
     */
    static String buildKey(String nameSpace, String symbol, int operandCount) {
        StringBuffer buffer = new StringBuffer();

        buffer.append(nameSpace).append(',').append(symbol).append(',').append(operandCount);

        return buffer.toString();
    }

    @Override
    public double evaluate(double[] operands) {
        // An operator without a function cannot compute; the error names its symbol and operand
        // count.
        if (this.function == null) {
            throw FormulaErrorFactory.getInstance(locale).newErrorWithArgs(0, "FE00017", this.symbol, String.valueOf(this.operandCount));
        } else {
            return this.function.evaluate(operands);
        }
    }

    @Override
    public int arity() {
        return this.operandCount;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setFunction(DoubleArrayFunction function) {
        this.function = function;
    }

    public DoubleArrayFunction getFunction() {
        return this.function;
    }

    public void setOperandCount(int operandCount) {
        this.operandCount = operandCount;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getSymbol() {
        return this.symbol;
    }

    public int getPriority() {
        return this.priority;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality ignores priority, position and function, matching the identity used for table
        // keys.
        if (obj instanceof Operator) {
            Operator op = (Operator) obj;
            if (StringUtils.equals(op.getNameSpace(), this.getNameSpace()) && StringUtils.equals(op.getSymbol(), this.getSymbol())
                    && op.arity() == this.arity()) {
                return true;
            }
        }

        return false;
    }

    public int getPosition() {
        return this.position;
    }

    public String getKey() {
        return buildKey(this.getNameSpace(), this.getSymbol(), this.arity());
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("Operator{");
        buffer.append("nameSpace:");
        buffer.append(this.getNameSpace());
        buffer.append(",");
        buffer.append("symbol:");
        buffer.append(this.getSymbol());
        buffer.append(",");
        buffer.append("operandCount:");
        buffer.append(this.arity());
        // Position is shown only for unary operators and priority only for binary ones, the fields
        // the converter uses for each.
        if (this.operandCount == 1) {
            String str = "";
            switch (this.position) {
                case 1:
                    str = ",position:PREPOSITION";
                    break;
                case 2:
                    str = ",position:POSTPOSITION";
 break;
                default:
                    str = ",position:" + "invalid";
            }

            buffer.append(str);
        } else if (this.operandCount == 2) {
            buffer.append(",");
            buffer.append("priority:");
            buffer.append(this.getPriority());
        }

        buffer.append("}");

        return buffer.toString();
    }

}
