package com.renrolin.cdscript.html;

/**
 * Typed entry.
 */
class TypedEntry {
    
    final PageScriptBuilder owner;
    
    private int type = -1;
    private String name = null;
    private Object value = null;
    
    /**
     * Creates new instance of typed entry.
     *
     * @param owner Page script builder.
     * @param type Entry type.
     * @param name Entry name.
     * @param value Entry value.
     */
    public TypedEntry(PageScriptBuilder owner, int type, String name, Object value) {
        // All fields are set only here and there are no setters, so the type, name and value
        // reference never change after construction.
        this.owner = owner;
        this.type = type;
        this.name = name;
        this.value = value;
    }
    
    /**
     * Returns the type.
     *
     * @return Type.
     */
    public int getType() {
        return this.type;
    }
    
    /**
     * Returns the name.
     *
     * @return Name.
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * Returns the value.
     *
     * @return Value.
     */
    public Object getValue() {
        return this.value;
    }
    
}
