/*
 * Constant subtype that adds no behaviour and so inherits its namespace-and-name equality.
 */
package com.renrolin.formula4j;

import java.util.Locale;

public class DefaultConstant extends Constant {
    public DefaultConstant(Locale locale) {
        super(locale);
    }
}
