/*
 * Base unchecked exception for script errors; its error code stays null unless the two-argument
 * constructor is used.
 */
package com.renrolin.cdscript.error;

public class ScriptException extends RuntimeException
{
    private String errorCode = null;

    public ScriptException()
    {
        super();
    }

    public ScriptException( String message )
    {
        super( message );
    }

       public ScriptException( String code, String message )
    {
        super( message );
        errorCode = code;
    }

}
