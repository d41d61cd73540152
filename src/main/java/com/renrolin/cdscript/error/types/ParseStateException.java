package com.renrolin.cdscript.error.types;

/**
 * Carries neither message nor cause, since only the implicit constructor exists.
 */
public class ParseStateException extends RuntimeException
{
}
