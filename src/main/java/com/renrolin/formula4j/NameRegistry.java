/*
 * Gives each key an identifier drawn from a UniqueNamePrefix and keeps it in a HashMap, so that
 * lookupName later returns the same identifier.
 */
package com.renrolin.formula4j;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages unique identifiers that can be assigned to Objects and retrieved transparently.
 */
public class NameRegistry {
    private UniqueNamePrefix prefix = null;
    private Map names = new HashMap();

    public NameRegistry() {
        this("$");
    }

    public NameRegistry(String prefix) {
        this.prefix = new UniqueNamePrefix(prefix);
    }

    /**
     * Always draws a fresh name; calling this again for the same key replaces the old mapping, so
     * callers look the key up first.
     */
    public String assignName(Object key) {
        String name = prefix.nextName();
        names.put(key, name);
        return name;
    }

    public String lookupName(Object key) {
        return (String) names.get(key);
    }
}
