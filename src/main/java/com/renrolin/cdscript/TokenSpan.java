/*
 * Holds the bounds, line and column of one whitespace-delimited run found by the lexer, and cuts
 * its text out of the source array.
 */
package com.renrolin.cdscript;

class TokenSpan {

    final Lexer lexer;
    private int start;
    private int end;
    private int line;
    private int column;

    TokenSpan(Lexer lexer) {
        this.lexer = lexer;
        // All four fields read -1 until the setters run.
        this.start = -1;
        this.end = -1;
        this.line = -1;
        this.column = -1;
    }

    public int getStart() {
        return this.start;
    }

    /**
     * end is exclusive, so start 3 and end 6 yield three chars.
     */
    public String getText(char[] chars) {
        return new String(chars, this.start, this.end - this.start);
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return this.end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getLine() {
        return this.line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public int getColumn() {
        return this.column;
    }

    public void setColumn(int column) {
        this.column = column;
    }
}
