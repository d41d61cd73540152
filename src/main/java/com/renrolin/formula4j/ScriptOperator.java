/*
 * Defines an operator whose behaviour is JavaScript text and writes it out as a function
 * definition attached to a script object. appendFunction names the parameters $0 to $n-1 from
 * arity(), so the script must refer to its operands by those names.
 */
package com.renrolin.formula4j;

import java.util.Locale;

/**
 * <p>脚本实现的运算符，脚本由javascript编写，<br>
 * 其中的参数使用占位符表示。</p>
 */
public class ScriptOperator extends Operator {
    private String script = null;

    public ScriptOperator(Locale locale) {
        super(locale);
    }

    /**
     * Appends nothing for 0; for 3 it writes $0,$1,$2 with no trailing comma.
     */
    private void appendParameters(StringBuffer buffer, int count) {
        if (count == 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            buffer.append('$');
            buffer.append(i);
            if (i != count - 1) {
                buffer.append(',');
            }
        }
    }

    /**
     * Ignores its argument, and getFunction returns null, so the script is the operator's only
     * implementation.
     */
    @Override
    public void setFunction(DoubleArrayFunction function) {
    }

    @Override
    public DoubleArrayFunction getFunction() {
        return null;
    }

    public void setScript(String script) {
        this.script = script;
    }

    /**
     * <p>将javascript函数定义追加到<code>StringBuffer</code>尾部，注意JS是大小写敏感的。<br>
     * 追加的字符串格式如下：<br>
     * <pre>
     * "&lt;object&gt;.&lt;name&gt;=function(&lt;paraplaceholders&gt;){&lt;script&gt;};"
     * </pre>
     * 例如 objectName 为 "customObject"、name 为 "getAge"、参数个数为2、script 为 "return $0+$1;" 时追加：<br>
     * <pre>
     * customObject.getAge=function($0,$1){return $0+$1;};
     * </pre>
     */
    public void appendFunction(StringBuffer buffer, String objectName, String name) {
        buffer.append(objectName);
        buffer.append('.');
        buffer.append(name);
        buffer.append('=');
        buffer.append("function");
        buffer.append('(');

        appendParameters(buffer, arity());

        buffer.append(')');
        buffer.append('{');
        // If setScript was never called, StringBuffer writes the text null as the function body.
        buffer.append(script);
        buffer.append('}');

        buffer.append(';');
    }

}
