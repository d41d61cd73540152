package com.renrolin.cdscript.html;

import com.renrolin.common.RangeCounter;

/**
 * Generator unikalnych identyfikatorów z prefiksem.<br>
 * Generator of prefixed unique identifiers.
 */
public class UidGenerator {
    
    /**
     * Prefix dla identyfikatorów. Identyfikatory będą miały postać
     * <code>&lt;prefix&gt;_&lt;number&gt;</code>.<br>
     * Prefix for identifiers. Identifiers will be shaped like
     * <code>&lt;prefix&gt;_&lt;number&gt;</code>.
     */
    private String prefix = null;
    
    /**
     * Generator liczbowych identyfikatorów.<br>
     * Generator of numerical identifiers.
     */
    private RangeCounter generator = null;
    
    
    /**
     * Tworzy instancję generującą identyfikatory o podanym prefixie.<br>
     * Creates instance generating identifiers with given prefix.
     *
     * @param prefix Prefix dla identyfikatorów.
     */
    public UidGenerator(String prefix) {
        this.prefix = prefix;
        // The counter is created per instance; nothing here coordinates numbers between generators
        // that share a prefix.
        this.generator = new RangeCounter();
    }
    
    /**
     * Zwraca kolejny unikalny identyfikator. Identyfikator będzie postaci
     * <code>&lt;prefix&gt;_&lt;number&gt;</code> gdzie <code>prefix</code>
     * to wartość przekazana do konstruktora, a <code>number</code> to
     * kolejna wartość generatora liczbowego.<br>
     * Returns next unique identifier. Identifier will be shaped as
     * <code>&lt;prefix&gt;_&lt;number&gt;</code> where <code>prefix</code>
     * is the value passed to constructor and <code>number</code> is the
     * next value of the numerical generator.
     *
     * @return Kolejny unikalny identyfikator.<br>
     * Next unique identifier.
     */
    public String nextId() {
        // StringBuffer writes a null prefix as the text "null", giving "null_" plus the number.
        // With prefix "UID" the result is "UID_" followed by the counter's next string.
        return new StringBuffer().append(prefix).append('_')
            .append(this.generator.nextString()).toString();
    }
    
    /**
     * Zwraca skojarzony z generatorem prefix.<br>
     * Returns prefix associated with generator.
     *
     * @return Prefix generatora.<br>
     * Generator prefix.
     */
    public String getPrefix() {
        return prefix;
    }
    
}
