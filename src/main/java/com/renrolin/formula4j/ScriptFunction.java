package com.renrolin.formula4j;

import java.util.Locale;

/**
 * <p>带脚本的类型结构。</p>
 */
abstract class ScriptFunction extends LocaleBase {
    /**
     * Stays null until setScript is called.
     */
    private String script = null;

    public ScriptFunction(Locale locale) {
        super(locale);
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getScript() {
        return script;
    }
}
