/*
 * Mutable single-slot box for any object, null until setValue stores one.
 */
package com.renrolin.cdscript.form;

class ValueHolder
{
    private Object value	= null;

    public ValueHolder()
    {
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue( Object value )
    {
        this.value = value;
    }

}
