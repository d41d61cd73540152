/*
 * Unchecked exception with an optional message, outside the ScriptException hierarchy.
 */
package com.renrolin.cdscript.error.types;

public class EvaluationException extends RuntimeException
{
    public EvaluationException()
    {
        super();
    }

    public EvaluationException( String message )
    {
        super( message );
    }

}
