package com.renrolin.cdscript.html;

import java.util.HashMap;
import java.util.Map;

/**
 * Rejestr identyfikatorów generowanych dla podanych kluczy.<br>
 * Registry of identifiers generated for given keys.
 */
public class UidRegistry {
    
    /**
     * Generator identyfikatorów.<br>
     * Identifiers generator.
     */
    private UidGenerator idGenerator = null;
    
    /**
     * Identyfikatory zapamiętane przez <code>createId</code>.<br>
     * Identifiers stored by <code>createId</code>.
     */
    private Map firstIds = null;
    
    /**
     * Identyfikatory zapamiętane przez <code>createAlias</code>.<br>
     * Identifiers stored by <code>createAlias</code>.
     */
    private Map secondIds = null;
    
    
    /**
     * Tworzy instancję generującą identyfikatory o prefixie "UID".<br>
     * Creates instance generating identifiers with prefix "UID".
     */
    public UidRegistry() {
        // With the default prefix, both ids and aliases look like "UID_" followed by the counter
        // value.
        this("UID");
    }
    
    /**
     * Tworzy instancję generującą identyfikatory o podanym prefixie.<br>
     * Creates instance generating identifiers with given prefix.
     *
     * @param prefix Prefix dla identyfikatorów.<br>
     * Prefix for identifiers.
     */
    public UidRegistry(String prefix) {
        // Ids and aliases live in separate maps, so the same key can hold one of each without the
        // two replacing each other.
        this.firstIds = new HashMap();
        this.secondIds = new HashMap();
        
        // Both maps draw from this single generator, so ids and aliases come from one shared
        // number sequence rather than two.
        this.idGenerator = new UidGenerator(prefix);
    }
    
    /**
     * Zwraca skojarzony z rejestrem prefix.<br>
     * Returns prefix associated with registry.
     *
     * @return Prefix rejestru.<br>
     * Registry prefix.
     */
    public String getPrefix() {
        return this.idGenerator.getPrefix();
    }
    
    /**
     * Tworzy nowy identyfikator i zapamiętuje go pod podanym kluczem.<br>
     * Creates new identifier and stores it under given key.
     *
     * @param key Klucz identyfikatora.<br>
     * Identifier key.
     * @return Nowy identyfikator.<br>
     * New identifier.
     */
    public String createId(String key) {
        // Every call takes a new number, even for a key already present. A repeated key replaces
        // the earlier identifier, and findId can no longer reach that earlier one. HashMap also
        // accepts a null key.
        String id = this.idGenerator.nextId();
        firstIds.put(key, id);
        return id;
    }
    
    /**
     * Zwraca identyfikator zapamiętany pod podanym kluczem przez
     * <code>createId</code>.<br>
     * Returns identifier stored under given key by <code>createId</code>.
     *
     * @param key Klucz identyfikatora.<br>
     * Identifier key.
     * @return Identyfikator, lub <code>null</code> gdy go nie ma.<br>
     * Identifier, or <code>null</code> when there is none.
     */
    public String findId(String key) {
        // Returns null both for unknown keys and for keys given only to createAlias; aliases are
        // not searched here.
        return (String)firstIds.get(key);
    }
    
    /**
     * Tworzy nowy identyfikator i zapamiętuje go pod podanym kluczem
     * jako alias.<br>
     * Creates new identifier and stores it under given key as an alias.
     *
     * @param key Klucz aliasu.<br>
     * Alias key.
     * @return Nowy identyfikator.<br>
     * New identifier.
     */
    public String createAlias(String key) {
        // Same rules as createId, but stored apart. A key given to both methods gets two different
        // identifiers.
        String id = this.idGenerator.nextId();
        secondIds.put(key, id);
        return id;
    }
    
    /**
     * Zwraca identyfikator zapamiętany pod podanym kluczem przez
     * <code>createAlias</code>.<br>
     * Returns identifier stored under given key by <code>createAlias</code>.
     *
     * @param key Klucz aliasu.<br>
     * Alias key.
     * @return Identyfikator, lub <code>null</code> gdy go nie ma.<br>
     * Identifier, or <code>null</code> when there is none.
     */
    public String findAlias(String key) {
        return (String)secondIds.get(key);
    }
    
}
