package com.renrolin.formula4j;

import java.util.Locale;

/**
 * Represents a custom function.  The code for custom functions can't be defined in Java.  It is
 * defined as a JavaScript body.
 */
public class CustomFunction extends Function {

    /**
     * Code body of this function.
     */
    private String body = null;

    /**
     * Constructor.
     *
     * @param locale custom function's locale.
     */
    public CustomFunction(Locale locale) {
        super(locale);
    }

    /**
     * Names the parameters $0 to $n-1, the same scheme as JsCodeGenerator.appendParamList. The
     * body must refer to them by these names.
     */
    private void appendParams(StringBuffer buffer, int parameterCount) {
        if (parameterCount != 0) {
            for (int i = 0; i < parameterCount; i++) {
                buffer.append('$').append(i);
                if (i != parameterCount - 1) {
                    buffer.append(',');
                }
            }
        }
    }

    /**
     * Implementation of this function.  The implementation is defined in the JS body of this
     * custom function.
     */
    @Override
    public void setImplementation(DoubleArrayFunction implementation) {
        // empty
    }

    /**
     * Defines the function in the buffer.
     *
     * @param buffer   receives the definition.
     * @param instance JavaScript.
     * @param name     function variable name.
     */
    public void writeDefinition(StringBuffer buffer, String instance, String name) {
        // For arity 2 this emits instance.name=function($0,$1){body}; and the body is inserted
        // verbatim. A body that was never set is appended as "null".
        buffer.append(instance).append('.').append(name).append('=')
                .append("function(");
        appendParams(buffer, arity());
        buffer.append("){").append(body).append('}').append(';');
    }

    /**
     * Sets the function body.
     *
     * @param body JS code.
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Returning null makes JsCodeGenerator throw for a custom function that the built-in library
     * does not supply.
     */
    @Override
    public DoubleArrayFunction getImplementation() {
        // return null because the implementation is defined in the JS body.
        return null;
    }
}
