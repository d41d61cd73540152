/*
 * Base for script-backed items: keeps the locale through LocaleBase and adds an optional namespace
 * string that setNameSpace replaces.
 */
package com.renrolin.formula4j;

import java.util.Locale;

/**
 * <p>带脚本的类型结构。</p>
 */
abstract class ScriptFunction extends LocaleBase {
    /**
     * Stays null until setNameSpace is called.
     */
    private String nameSpace = null;

    public ScriptFunction(Locale locale) {
        super(locale);
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    public String getNameSpace() {
        return nameSpace;
    }
}
