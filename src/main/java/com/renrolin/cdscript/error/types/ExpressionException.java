/*
 * Unchecked exception holding only an optional message, separate from the ScriptException
 * hierarchy.
 */
package com.renrolin.cdscript.error.types;

public class ExpressionException extends RuntimeException
{
    public ExpressionException()
    {
        super();
    }

    public ExpressionException( String message )
    {
        super( message );
    }

}
