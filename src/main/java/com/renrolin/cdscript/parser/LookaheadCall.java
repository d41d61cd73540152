package com.renrolin.cdscript.parser;

/**
 * An entry in a chain of lookahead calls.
 */
final class LookaheadCall
{
    int gen;
    Token first;
    int arg;
    /**
     * Entries form a singly linked chain through next.
     */
    LookaheadCall next;
}
