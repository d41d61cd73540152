/*
 * Carries one lexed token's kind, text, character offsets and line and column span, and lets the
 * lexer link each token to the next one in source order.
 */
package com.renrolin.cdscript;

public class Token extends com.renrolin.cdscript.parser.Token implements
        com.renrolin.cdscript.parser.ParserConstants {

    private int start;
    private int end;

    /**
     * start and end are offsets into the source array, with end exclusive; the lexer passes
     * columns already made 1-based.
     */
    public Token(int kind, String image, int start, int end,
                 int beginLine, int beginColumn, int endLine, int endColumn) {

        this.start = -1;
        this.end = -1;
        this.kind = kind;
        this.image = image;
        this.start = start;
        this.end = end;
        this.beginLine = beginLine;
        this.beginColumn = beginColumn;
        this.endLine = endLine;
        this.endColumn = endColumn;
    }

    public int getStart() {

        return this.start;
    }

    public void setNext(com.renrolin.cdscript.parser.Token next) {

        this.next = next;
    }

    public int getEnd() {

        return this.end;
    }

    @Override
    public String toString() {

        return this.image;
    }
}
