/*
 * Immutable holder of a type code, name and value, tied to its owning FormBuilder; the constructor
 * sets every field. It is a separate class from the parser's Token.
 */
package com.renrolin.cdscript.form;

class Token
{
    final FormBuilder owner;

    private int    type  = -1;
    private String name  = null;
    private Object value = null;

    public Token( FormBuilder owner, int type, String name, Object value )
    {
        this.owner  = owner;
        this.type   = type;
        this.name   = name;
        this.value  = value;
    }

    public int getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }

}
