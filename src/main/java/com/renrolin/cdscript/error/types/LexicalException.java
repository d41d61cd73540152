package com.renrolin.cdscript.error.types;

/**
 * Only the implicit constructor exists, so it never carries a message.
 */
public class LexicalException extends RuntimeException
{
}
