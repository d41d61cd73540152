/*
 * Builds the regex the lexer uses to split a non-blank span into numbers, brackets, keywords,
 * identifiers, punctuation, comparisons and runs of separator characters. It also offers static
 * match and replace helpers that compile each regex string once through a shared cache. The
 * combined pattern is built and compiled lazily per instance. The lexer then tests each match
 * against the same alternatives in the same order to choose its token kind.
 */
package com.renrolin.cdscript;

import com.renrolin.common.RegexEngine;
import com.renrolin.common.RegexPattern;

import java.util.HashMap;
import java.util.Map;

public class TokenPatterns {

    public static String separatorPattern = null;
    public static String wordPattern = null;

    static {
        char[] separatorChars = new char[]{'+', '-', '*', '/', '%', '^', '!'};

        StringBuffer buffer = new StringBuffer();
        buffer.append('[');
        for (int i = 0; i < separatorChars.length; i++) {
            // Each char is written as a hex escape, so '+' becomes \x2b, which keeps characters
            // such as '-' and '^' from being read as class syntax.
            buffer.append("\\x").append(
                    Integer.toHexString(separatorChars[i]));
        }
        separatorPattern = buffer.append("]+").toString();

        wordPattern = separatorPattern;
    }

    private String operatorRegex = null;
    private RegexPattern operatorMatcher = null;
    private static Map<String, RegexPattern> patternCache = null;

    public static RegexPattern compilePattern(String regex) {

        // The cache is created on first use, and later calls reuse the compiled pattern keyed by
        // the exact regex text.
        if (patternCache == null) {
            patternCache = new HashMap<>();
        }

        RegexPattern pattern = patternCache.get(regex);
        if (pattern == null) {
            pattern = RegexEngine.getInstance().compile(
                    regex);
            patternCache.put(regex, pattern);
        }

        return pattern;
    }

    public static String replacePattern(String input,
                                        String regex, String replacement) {

        return RegexEngine.getInstance().replaceAll(
                input, compilePattern(regex), replacement);
    }

    public static boolean matchesPattern(String input, String regex) {

        return RegexEngine.getInstance().matches(input,
                compilePattern(regex));
    }

    public String getOperatorRegex() {

        if (this.operatorRegex == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("(\\d+(\\.\\d*)?|(\\.\\d+))([eE][-+]?\\d+)?").append('|');
            buffer.append("\\{").append('|');
            buffer.append("\\}").append('|');
            buffer.append("\\[").append('|');
            buffer.append("\\]").append('|');
            buffer.append("\\(").append('|');
            buffer.append("\\)").append('|');
            // The word boundary stops a keyword from matching the start of a longer name, so
            // 'iffy' falls through to the identifier alternative.
            buffer.append("if\\b").append('|');
            buffer.append("else\\b").append('|');
            buffer.append("and\\b").append('|');
            buffer.append("or\\b").append('|');
            buffer.append("xor\\b").append('|');
            buffer.append("not\\b").append('|');
            buffer.append("[a-zA-Z_][a-zA-Z_0-9]*").append('|');
            buffer.append(",").append('|');
            buffer.append(":").append('|');
            buffer.append(";").append('|');
            // Two-char comparisons come before '>', '<' and '=' so that '>=' is not split into two
            // tokens.
            buffer.append("==").append('|');
            buffer.append("!=").append('|');
            buffer.append(">=").append('|');
            buffer.append("<=").append('|');
            buffer.append(">").append('|');
            buffer.append("<").append('|');
            buffer.append("=").append('|');

            // Separator runs go last, so '+-' becomes a single token.
            this.operatorRegex = buffer.append(wordPattern)
                    .toString();
        }

        return this.operatorRegex;
    }

    public RegexPattern getOperatorMatcher() {

        if (this.operatorMatcher == null) {
            this.operatorMatcher = RegexEngine.getInstance()
                    .compile(getOperatorRegex());
        }
        return this.operatorMatcher;
    }
}
