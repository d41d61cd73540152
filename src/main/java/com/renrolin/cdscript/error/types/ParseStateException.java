package com.renrolin.cdscript.error.types;

/**
 * Carries the message that the caller shows, and no cause.
 */
public class ParseStateException extends RuntimeException
{
    public ParseStateException( String message )
    {
        super( message );
    }
}
