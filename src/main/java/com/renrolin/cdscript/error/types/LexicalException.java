package com.renrolin.cdscript.error.types;

/**
 * Carries the message that the caller shows.
 */
public class LexicalException extends RuntimeException
{
    public LexicalException( String message )
    {
        super( message );
    }
}
