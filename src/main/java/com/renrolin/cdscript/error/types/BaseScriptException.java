/*
 * Unchecked exception with an optional message; ExtendedScriptException adds a detail text to it.
 */
package com.renrolin.cdscript.error.types;

public class BaseScriptException extends RuntimeException
{
    public BaseScriptException()
    {
        super();
    }

    public BaseScriptException( String message )
    {
        super( message );
    }

}
