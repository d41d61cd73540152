package com.renrolin.cdscript.parser;

/**
 * Supplies tokens.
 */
public interface TokenSource
{
    /**
     * Returns a token.
     */
    Token getToken();
}
