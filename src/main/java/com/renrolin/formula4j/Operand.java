/*
 * Holds one formula operand, which is a variable, a constant reference, a parsed number or a
 * temporary value. Each instance comes from a factory method that fixes its type. Variables start
 * without a value until setValue. Constants take their value from the Constant on each read and
 * reject setValue.
 */
package com.renrolin.formula4j;

import com.renrolin.common.RegexEngine;
import com.renrolin.common.RegexMatch;
import com.renrolin.formula4j.config.FormulaGlobalConfig;
import com.renrolin.formula4j.error.FormulaErrorFactory;

import java.util.Locale;

/**
 * <p>运算数。</p>
 * 类型：0 变量，1 常量，2 数值，3 临时值。
 */
class Operand extends LocaleBase {
    /**
     * -1 until a factory sets 0 to 3; the constructor is private, so every instance comes from one
     * of the four factories.
     */
    private int type = -1;
    /**
     * False only for a variable that has not been given a value yet; toString then prints
     * undefined.
     */
    private boolean valueSet = false;
    private double numberValue = 0;
    private Constant constant = null;
    private String variableName = null;

    private Operand(Locale locale) {
        super(locale);
    }

    public static Operand ofTemp(Locale locale, double value) {
        Operand p = new Operand(locale);
        p.type = 3;
        p.numberValue = value;
        p.valueSet = true;
        return p;
    }

    /**
     * getValue reads the constant each time and does not read numberValue for this type.
     */
    public static Operand ofConstant(Locale locale, Constant c) {
        Operand p = new Operand(locale);
        p.type = 1;
        p.constant = c;
        p.valueSet = true;
        return p;
    }

    public static Operand ofVariable(Locale locale, String name) {

        if (name == null || name.equals("")) {
            throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00012");
        }

        // 0 keeps the name as given, 1 checks it against an identifier pattern, and any other
        // value throws FE00005 with that value.
        int variableFormat = FormulaGlobalConfig.getInstance(locale).getVariableFormat();
        switch (variableFormat) {
            case 0:
                // do nothing
                break;
            case 1:
                // do validate
                RegexEngine r = RegexEngine.getInstance();
                RegexMatch m = r.match(FormulaTokenPatterns.getPattern("[a-zA-Z_][a-zA-Z_0-9]*"), name);

                if (r.findNext(m)) {
                    // Only the matched span is kept, so any characters around the first match are
                    // dropped from the name.
                    name = name.substring(r.start(m), r.end(m));
                } else {
                    throw FormulaErrorFactory.getInstance(locale).newErrorWithArg(0, "FE00013", name);
                }

                break;
            default:
                throw FormulaErrorFactory.getInstance(locale).newErrorWithArg(0, "FE00005", String.valueOf(variableFormat));
        }

        Operand p = new Operand(locale);
        p.type = 0;
        p.variableName = name;
        p.numberValue = 0.0;
        p.valueSet = false;
        return p;
    }

    /**
     * Double.parseDouble trims surrounding whitespace and also accepts forms such as 1e3, NaN and
     * Infinity; other text throws FE00016 with that text.
     */
    public static Operand parseNumber(Locale locale, String text) {
        if (text == null || text.equals("")) {
            throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00015");
        }

        double numberValue = 0;
        try {
            numberValue = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw FormulaErrorFactory.getInstance(locale).newErrorWithArg(0, "FE00016", text);
        }

        Operand p = new Operand(locale);
        p.type = 2;
        p.numberValue = numberValue;
        p.valueSet = true;
        return p;
    }

    public int getType() {
        return type;
    }

    public void setValue(double value) {
        // Constants are read-only, so this throws FE30061; variables, numbers and temps all accept
        // a new value.
        if (type == 1) {
            throw FormulaErrorFactory.getInstance(locale).newError(3, "FE30061");
        }

        numberValue = value;
        valueSet = true;
    }

    public double getValue() {
        return (type == 1) ? constant.getValue() : numberValue;
    }

    public String getDataString() {
        // Gives the variable name or the constant's name, and null for numbers and temps.
        return (type == 0) ? variableName : ((type == 1) ? constant.getName() : null);
    }

    /**
     * <p>类型非常量时，返回null。</p>
     */
    public Constant getConstant() {
        return constant;
    }

    @Override
    public String toString() {
        String typeStr = null;
        switch (type) {
            case 0:
                typeStr = "TYPE_VARIABLE";
                break;
            case 1:
                typeStr = "TYPE_CONSTANT";
                break;
            case 2:
                typeStr = "TYPE_NUMBER";
                break;
            case 3:
                typeStr = "TYPE_TEMP";
                break;
            default:
                typeStr = "invalid";
                break;
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("Operand{");
        buffer.append("type:");
        buffer.append(typeStr);
        buffer.append(",");
        buffer.append("value:");
        if (valueSet) {
            buffer.append(getValue());
        } else {
            buffer.append("undefined");
        }
        // Example: a new variable x prints
        // Operand{type:TYPE_VARIABLE,value:undefined,dataString:x}.
        if (type == 0 || type == 1) {
            buffer.append(",");
            buffer.append("dataString:");
            buffer.append(getDataString());
        }
        buffer.append("}");
        return buffer.toString();
    }
}
