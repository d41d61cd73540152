/*
 * Holds a named numeric value that formulas refer to, with the namespace that equality compares
 * coming from ScriptFunction.
 */
package com.renrolin.formula4j;

import com.renrolin.common.StringUtils;
import java.util.Locale;

/**
 * Equality uses namespace and name only; value and dirty take no part in it.
 */
public class Constant extends ScriptFunction implements Cloneable {

    private String name = null;
    /**
     * Stays 0 until setValue is called; JsCodeGenerator writes this number into the generated
     * JavaScript assignment for the constant.
     */
    private double value = 0;
    private boolean dirty = false;

    public Constant(Locale locale) {
        super(locale);
    }

    /**
     * Joins the two parts with a comma, so ("math", "pi") gives "math,pi"; StringBuffer appends a
     * null part as the text "null".
     */
    static String joinWithComma(String nameSpace, String name) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(nameSpace).append(',').append(name);
        return buffer.toString();
    }

    /**
     * 返回变量名
     */
    public String getName() {
        return name;
    }

    public void setValue(double v) {
        this.value = v;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Both sides are compared with StringUtils.isEqual, so a constant with no namespace can still
     * match another constant with no namespace and the same name.
     */
    @Override
    public boolean equals(Object obj) {
        // The instanceof check lets a DefaultConstant equal a Constant with the same namespace and
        // name.
        if (obj instanceof Constant) {
            Constant other = (Constant) obj;
            return StringUtils.isEqual(other.getNameSpace(), getNameSpace())
                    && StringUtils.isEqual(other.getName(), getName());
        } else {
            return false;
        }
    }

    /**
     * Example output: Constant{nameSpace:math,name:pi,value:3.0}; the value uses double's string
     * form, so 3 prints as 3.0.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Constant{").append("nameSpace:").append(getNameSpace()).append(",");
        buffer.append("name:").append(getName()).append(",");
        buffer.append("value:").append(getValue()).append("}");
        return buffer.toString();
    }
}
