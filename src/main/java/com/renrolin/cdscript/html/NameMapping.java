package com.renrolin.cdscript.html;

import java.util.HashSet;
import java.util.Set;

/**
 * Mapped names.
 */
class NameMapping {
    
    /**
     * Owning builder, fixed at construction.
     */
    final PageScriptBuilder owner;
    
    /**
     * type stays -1 and key, value and attributes stay null until set.
     */
    private int type = -1;
    private String key = null;
    private String value = null;
    private Set attributes = null;
    
    NameMapping(PageScriptBuilder owner) {
        this.owner = owner;
    }
    
    /**
     * Sets the type.
     *
     * @param type New value.
     */
    public void setType(int type) {
        this.type = type;
    };
    
    /**
     * Returns type.
     *
     * @return Type.
     */
    public int getType() {
        return this.type;
    }
    
    
    /**
     * Sets the key.
     *
     * @param key New value.
     */
    public void setKey(String key) {
        this.key = key;
    };
    
    /**
     * Returns key.
     *
     * @return Key.
     */
    public String getKey() {
        return this.key;
    }
    
    
    /**
     * Sets the value.
     *
     * @param value New value.
     */
    public void setValue(String value) {
        this.value = value;
    };
    
    /**
     * Returns value.
     *
     * @return Value.
     */
    public String getValue() {
        return this.value;
    }
    
    
    /**
     * Adds attributes names.
     *
     * @param attributes Attributes names.
     */
    public void addAttributes(String[] attributes) {
        // A null or empty array is ignored and creates no set. Names go into a HashSet, so
        // duplicates collapse and order is not kept.
        if(attributes != null && attributes.length > 0) {
            if(this.attributes == null) {
                this.attributes = new HashSet();
            }
            for(int j = 0 ; j < attributes.length ; j++) {
                this.attributes.add(attributes[j]);
            }
        }
    }
    
    /**
     * Whether has attributes.
     *
     * @return True if has attributes.
     */
    public boolean hasAttributes() {
        // Use this to test for attributes: getAttributes returns null until a non-empty array has
        // been added.
        return (this.attributes != null && !this.attributes.isEmpty());
    }
    
    /**
     * Returns attributes.
     *
     * @return Attributes.
     */
    public Set getAttributes() {
        // Returns the set itself, not a copy.
        return this.attributes;
    }
    
    
    @Override
    public String toString() {
        // Key "a" and value "b" give {a -> "b"}; null fields print as null.
        return new StringBuffer().append('{').append(this.key).append(" -> \"")
            .append(this.value).append("\"}").toString();
    }
}
