package com.renrolin.cdscript;

class TokenBoundary implements Boundary {

    final Lexer lexer;

    TokenBoundary(Lexer lexer) {
        this.lexer = lexer;
    }

    @Override
    public boolean isBoundary(char[] chars, int index) {

        if ((lexer.isWhitespace(chars[index]))
                || (chars[index] == '"')) {
            return true;
        }
        if (chars[index] == '/') {
            // A slash in the last slot has no following char, so it is not a boundary.
            if (index + 1 < chars.length) {
                char c = chars[(index + 1)];
                if ((c == '/') || (c == '*')) {
                    return true;
                }
            }
        }
        return false;
    }
}
