package com.renrolin.cdscript;

import com.renrolin.cdscript.error.ErrorFactory;
import com.renrolin.common.RegexEngine;
import com.renrolin.common.RegexMatch;
import com.renrolin.common.RegexPattern;
import com.renrolin.common.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Lexer {

    private static Lexer instance = null;
    private Boundary boundary = null;

    private Lexer() {
        boundary = new TokenBoundary(this);
    }

    /**
     * Return the instance of the {@link Lexer} object
     * @return the single instance.
     */
    public static synchronized Lexer getInstance() {

        if (instance == null) {
            instance = new Lexer();
        }

        return instance;
    }

    private TokenSpan findToken(Boundary tokenBoundary, char[] chars,
                                int from, int to,
                                int startLine, int startColumn) {

        TokenSpan span = null;
        int start = -1;
        int line = startLine;
        int end = to;
        for (int pos = from; pos < to; pos++)
            if (start == -1) {
                if (!isWhitespace(chars[pos])) {
                    if (tokenBoundary.isBoundary(chars, pos)) {
                        return null;
                    }
                    start = pos;
                } else if (chars[pos] == '\n') {
                    line++;
                }

            } else if (tokenBoundary.isBoundary(chars, pos)) {
                end = pos;
                break;
            }

        if (start != -1) {
            int column;
            if (line != startLine) {
                column = 0;
                for (int back = start - 1; (back >= 0) && (chars[back] != '\n'); back--) {
                    column++;
                }
            } else {
                column = start - from + startColumn;
            }

            span = new TokenSpan(this);
            span.setStart(start);
            span.setEnd(end);
            span.setLine(line);
            span.setColumn(column);
        }

        return span;
    }

    private void tokenize(ScriptContext context,
                          List tokens, char[] chars, int length) {

        // We do all the comment and string matching ourselves, hand
        // crafted.
        RegexEngine regexEngine = RegexEngine.getInstance();
        RegexPattern operatorPattern = context.getSymbols()
                .getOperatorMatcher();

        int line = 1;
        int column = 0;
        int inString = 0;
        int stringStart = -1;
        int stringLine = -1;
        int stringColumn = -1;
        int inComment = 0;
        int commentType = 0;
        int commentStart = -1;

        for (int pos = 0; pos < length; pos++) {
            char ch = chars[pos];
            int commentClosed = 0;
            boolean stringClosed = false;

            if (inString == 0) {
                if (inComment == 0) {
                    if ((ch == '/') && (pos + 1 < length)) {
                        char next = chars[(pos + 1)];
                        if (next == '/') {
                            commentStart = pos;
                            commentType = 0;
                            inComment = 1;
                        } else if (next == '*') {
                            commentStart = pos;
                            commentType = 1;
                            inComment = 1;
                        }
                    }
                }
                else if (commentType == 0) {
                    if ((pos - commentStart > 1) && (ch == '\n')) {
                        blankComments(chars, commentStart, pos - 1);
                        commentClosed = 1;
                        inComment = 0;
                    }
                }
                else if ((pos - commentStart > 2) && (chars[(pos - 1)] == '*')
                        && (ch == '/')) {
                    blankComments(chars, commentStart, pos);
                    commentClosed = 1;
                    inComment = 0;
                }
            }

            if (inComment == 0) {
                if (inString != 0) {
                    if ((ch == '"') && (pos - stringStart > 0)) {
                        int backslashes = 0;
                        for (int back = pos - 1; (back > stringStart)
                                && (chars[back] == '\\'); back--) {
                            backslashes++;
                        }

                        if (backslashes % 2 == 0) {
                            stringClosed = true;
                            inString = 0;
                        }
                    }
                } else if (ch == '"') {
                    stringColumn = column;
                    stringLine = line;
                    stringStart = pos;
                    inString = 1;
                }
            }

            if ((inComment == 0) && (inString == 0) && (commentClosed == 0)) {
                if (stringClosed) {
                    String str = new String(chars, stringStart, pos + 1 - stringStart);

                    tokens.add(new Token(11, str, stringStart,
                            pos + 1, stringLine, stringColumn + 1, line, column + 1));
                } else {
                    TokenSpan span = findToken(this.boundary,
                            chars, pos, length, line, column);
                    if (span != null) {
                        int spanStart = span.getStart();
                        int spanEnd = span.getEnd();
                        int spanLine = span.getLine();
                        int spanColumn = span.getColumn();

                        String spanText = span.getText(chars);
                        RegexMatch match = regexEngine.match(
                                operatorPattern, spanText);

                        int matchedUpTo = 0;
                        while (regexEngine.findNext(match)) {
                            int matchStart = regexEngine.start(match);
                            int matchEnd = regexEngine.end(match);

                            if (matchStart != matchedUpTo) {
                                String gap = spanText.substring(matchedUpTo, matchStart);
                                if (!TokenPatterns.matchesPattern(gap, "\\s*"))
                                {
                                    throw ErrorFactory
                                            .getInstance(context.getLocale())
                                            .newErrorWithArray(
                                                    2,
                                                    "SE20002",
                                                    new String[]{
                                                            StringEscaper
                                                                    .escapeString(gap),
                                                            String.valueOf(span
                                                                    .getLine()),
                                                            String.valueOf(matchedUpTo
                                                                    + span
                                                                    .getColumn()
                                                                    + 1)});
                                }
                            }

                            String image = spanText.substring(matchStart, matchEnd);

                            // Token kind of the matched text
                            int kind;
                            if (TokenPatterns.matchesPattern(image, "(\\d+(\\.\\d*)?|(\\.\\d+))([eE][-+]?\\d+)?")) {
                                kind = 26;
                            } else if (TokenPatterns.matchesPattern(image, "\\{")) {
                                kind = 7;
                            } else if (TokenPatterns.matchesPattern(image, "\\}")) {
                                kind = 8;
                            } else if (TokenPatterns.matchesPattern(image, "\\[")) {
                                kind = 13;
                            } else if (TokenPatterns.matchesPattern(image, "\\]")) {
                                kind = 14;
                            } else if (TokenPatterns.matchesPattern(image, "\\(")) {
                                kind = 4;
                            } else if (TokenPatterns.matchesPattern(image, "\\)")) {
                                kind = 5;
                            } else if (TokenPatterns.matchesPattern(image, "if")) {
                                kind = 3;
                            } else if (TokenPatterns.matchesPattern(image, "else")) {
                                kind = 6;
                            } else if (TokenPatterns.matchesPattern(image, "and")) {
                                kind = 17;
                            } else if (TokenPatterns.matchesPattern(image, "or")) {
                                kind = 15;
                            } else if (TokenPatterns.matchesPattern(image, "xor")) {
                                kind = 16;
                            } else if (TokenPatterns.matchesPattern(image, "not")) {
                                kind = 18;
                            } else if (TokenPatterns.matchesPattern(image, "[a-zA-Z_][a-zA-Z_0-9]*")) {
                                kind = 1;
                            } else if (TokenPatterns.matchesPattern(image, ",")) {
                                kind = 12;
                            } else if (TokenPatterns.matchesPattern(image, ":")) {
                                kind = 10;
                            } else if (TokenPatterns.matchesPattern(image, ";")) {
                                kind = 9;
                            } else if (TokenPatterns.matchesPattern(image, "==")) {
                                kind = 19;
                            } else if (TokenPatterns.matchesPattern(image, "!=")) {
                                kind = 20;
                            } else if (TokenPatterns.matchesPattern(image, ">=")) {
                                kind = 21;
                            } else if (TokenPatterns.matchesPattern(image, "<=")) {
                                kind = 22;
                            } else if (TokenPatterns.matchesPattern(image, ">")) {
                                kind = 23;
                            } else if (TokenPatterns.matchesPattern(image, "<")) {
                                kind = 24;
                            } else if (TokenPatterns.matchesPattern(image, "=")) {
                                kind = 2;
                            } else {
                                if (!TokenPatterns.matchesPattern(image, TokenPatterns.separatorPattern)) {
                                    throw ErrorFactory.getInstance(context.getLocale()).newError(
                                            0, "SE00001");
                                }
                                kind = 25;
                            }

                            tokens.add(new Token(kind, image, spanStart + matchStart, spanStart
                                    + matchEnd, spanLine, spanColumn + matchStart + 1, spanLine, spanColumn
                                    + matchEnd));

                            matchedUpTo = matchEnd;
                        }

                        if (spanStart + matchedUpTo != spanEnd) {
                            String rest = spanText.substring(matchedUpTo);
                            if (!TokenPatterns.matchesPattern(rest, "\\s*"))
                            {
                                throw ErrorFactory
                                        .getInstance(context.getLocale())
                                        .newErrorWithArray(
                                                2,
                                                "SE20002",
                                                new String[]{
                                                        StringEscaper
                                                                .escapeString(rest),
                                                        String.valueOf(span
                                                                .getLine()),
                                                        String.valueOf(matchedUpTo
                                                                + span
                                                                .getColumn()
                                                                + 1)});
                            }

                        }

                    }

                    if (span != null) {
                        int end = span.getEnd();
                        while (pos < end) {
                            column++;

                            if (chars[pos] == '\n') {
                                line++;
                                column = 0;
                            }

                            pos++;
                        }

                        pos = end - 1;
                    } else {
                        column++;

                        if (ch == '\n') {
                            line++;
                            column = 0;
                        }


                    }
                }

            }
            boolean commentActive = (inComment != 0) || (commentClosed != 0);

            if (commentActive || (inString != 0) || (stringClosed)) {
                column++;

                if (ch == '\n') {
                    line++;
                    column = 0;
                }

            }

        }

        if ((inComment != 0) && (commentType == 0)) {
            blankComments(chars, commentStart, length - 1);

        }

        tokens.add(new Token(0, "", length, length, line, column + 1, line, column + 1));
    }

    private void blankComments(char[] chars, int from,
                               int to) {

        for (int pos = from; pos <= to; pos++)
            if (!isWhitespace(chars[pos]))
                chars[pos] = ' ';
    }

    final boolean isWhitespace(char ch) {

        return (ch == ' ') || (ch == '\t')
                || (ch == '\n') || (ch == '\u000B')
                || (ch == '\f') || (ch == '\r');
    }

    public ScriptSource parse(ScriptContext context, String source) {

        if ((source == null) || (source.equals(""))) {
            throw ErrorFactory.getInstance(context.getLocale())
                    .newError(2, "SE20003");
        }

        char[] chars = new char[source.length()];
        source.getChars(0, chars.length, chars, 0);

        List tokenList = new ArrayList();
        tokenize(context, tokenList, chars, chars.length);
        Token previous = null;

        Iterator iterator = tokenList.iterator();
        while (iterator.hasNext()) {
            Token current = (Token) iterator.next();
            if (previous != null) {
                previous.setNext(current);
            }
            previous = current;
        }

        Token first = (Token) tokenList.get(0);

        StringUtils.release(tokenList);

        return new ScriptSource(chars, first);
    }
}
