package com.renrolin.formula4j;

import com.renrolin.common.RangeCounter;

/**
 * Creates a set of unique local identifiers.
 */
public class UniqueNamePrefix {

    /**
     * Beginning part of the identifier.
     */
    private String prefix = null;

    /**
     * Counter for the previous unique name.
     */
    private RangeCounter counter = null;

    /**
     * Constructor.
     *
     * @param prefix first part of identifier.
     */
    public UniqueNamePrefix(String prefix) {
        this.prefix = prefix;
        this.counter = new RangeCounter();
    }

    /**
     * Gets the next name in this identifier set.
     *
     * @return the next available name.
     */
    public String nextName() {
        // Each call advances the counter, so repeated calls on one instance return the prefix
        // followed by successive counter strings.
        return new StringBuffer().append(prefix).
                append(counter.nextString()).toString();
    }

}
