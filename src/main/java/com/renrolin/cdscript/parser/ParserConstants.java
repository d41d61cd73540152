/*
 * Display strings for token kinds, held as a constant array indexed by kind: tokenImages[0] is
 * "<EOF>" and tokenImages[26] is "<NUMBER>".
 */
package com.renrolin.cdscript.parser;

/**
 * Token images, indexed by token kind.
 */
public interface ParserConstants
{
    /**
     * Entries are positional, so moving one changes the kind number that each image belongs to.
     */
    String[] tokenImages =
    {
        "<EOF>",
        "<IDENTIFIER>",
        "<ASSIGNMENT>",
        "<IF>",
        "<BRACKET_START>",
        "<BRACKET_END>",
        "<ELSE>",
        "<SECTION_START>",
        "<SECTION_END>",
        "<SEMICOLON>",
        "<COLON>",
        "<STRING>",
        "<COMMA>",
        "<MAPPING_START>",
        "<MAPPING_END>",
        "<OR>",
        "<XOR>",
        "<AND>",
        "<NOT>",
        "<COMPARE_EQ>",
        "<COMPARE_NEQ>",
        "<COMPARE_GE>",
        "<COMPARE_LE>",
        "<COMPARE_GT>",
        "<COMPARE_LT>",
        "<OPERATOR>",
        "<NUMBER>",
    };
}
