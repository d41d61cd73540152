/*
 * Mutable record owned by a FormBuilder: a type code, a value, a display text and an optional set
 * of symbol names, all filled in through setters after construction.
 */
package com.renrolin.cdscript.form;

import java.util.HashSet;
import java.util.Set;

class Transition
{
    final FormBuilder owner;

    /**
     * Stays -1 until setType is called.
     */
    private int type = -1;
    private Object value = null;
    private String text = null;
    /**
     * Created on the first addSymbols call with a non-empty array and null until then.
     */
    private Set symbols = null;

    Transition( FormBuilder owner )
    {
        this.owner = owner;
    }

    public int getType()
    {
        return type;
    }

    public void setType( int type )
    {
        this.type = type;
    }

    public void setValue( Object value )
    {
        this.value = value;
    }

    public void setText( String text )
    {
        this.text = text;
    }

    /**
     * Null or empty arrays are ignored, and duplicates collapse in the set: adding {"a","b"} and
     * then {"b"} leaves {a, b}.
     */
    public void addSymbols( String[] names )
    {
        if ( ( names != null ) && ( names.length > 0 ) )
        {
            if ( symbols == null )
            {
                symbols = new HashSet();
            }

            for ( int idx = 0; idx < names.length; idx++ )
            {
                symbols.add( names[ idx ] );
            }
        }

    }

    public Object getValue()
    {
        return value;
    }

    public String getText()
    {
        return text;
    }

    /**
     * True only once at least one name has been added.
     */
    public boolean hasSymbols()
    {
        return ( ( symbols != null ) && ( !symbols.isEmpty() ) );
    }

    /**
     * Returns null when no names were added, and otherwise the internal set itself.
     */
    public Set getSymbols()
    {
        return symbols;
    }

    /**
     * For example, value 3 with text "Yes" prints {3 -> "Yes"}; a null value or text prints as
     * null.
     */
    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        result.append( '{' );
        result.append( value );
        result.append( " -> \"" );
        result.append( text );
        result.append( "\"}" );
        return result.toString();
    }

}
