package com.renrolin.cdscript.parser;

/**
 * A token of the input.
 */
public class Token
{
    public int kind;
    public int beginLine, beginColumn, endLine, endColumn;
    public String image;
    /**
     * ParseException walks this chain from the last consumed token.
     */
    public Token next;

    /**
     * Returns the image.
     */
    @Override
    public String toString()
    {
        return image;
    }
}
