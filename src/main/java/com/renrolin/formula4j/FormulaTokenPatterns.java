/*
 * Builds and caches the regular expressions a formula tokenizer uses to split text into
 * parentheses, commas, operator names, numbers, identifiers and variable placeholders. Static
 * helpers compile fixed patterns on first use and keep a shared cache of compiled patterns keyed
 * by their regex source, all through RegexEngine. Instance patterns depend on the engine's locale
 * configuration and its operator registry. The operator alternation and the combined token regex
 * are cached, and refreshCache drops them whenever the registry version changes, so later calls
 * rebuild them from the current names. The identifier pattern is compiled once per instance, and
 * changes to FormulaGlobalConfig values are not checked for.
 */
package com.renrolin.formula4j;

import com.renrolin.common.RegexPattern;
import com.renrolin.common.RegexEngine;
import com.renrolin.formula4j.config.FormulaGlobalConfig;
import com.renrolin.formula4j.error.FormulaErrorFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Token pattern builder. Centralizes regex pattern compilation for the tokenizer.
 * Supports operator names, identifiers and placeholders.
 */
class FormulaTokenPatterns {

    /**
     * Source of the locale, which selects the FormulaGlobalConfig and the error factory, and of
     * the operator registry whose names and version drive the cached regexes.
     */
    private FormulaEngine engine = null;
    private long lastUpdated2 = 0L;
    private long lastUpdated3 = 0L;
    /**
     * Holds the name registry version that nameRegex, tokenRegex, cachedPattern and
     * operatorPattern were built for.
     */
    private long lastUpdated = 0L;
    private String identifierPatternRegex = null;
    private String placeholderPatternRegex = null;
    private String variableRegex = null;
    /**
     * Cached '|'-joined operator names, rebuilt by buildOperatorNames after refreshCache has set
     * it to null.
     */
    private String nameRegex = null;
    /**
     * Cached full tokenizer regex; refreshCache clears it together with nameRegex, so both are
     * always rebuilt from the same registry version.
     */
    private String tokenRegex = null;
    private RegexPattern namePattern = null;
    /**
     * Compiled form of tokenRegex, returned by getTokenizerPattern.
     */
    private RegexPattern cachedPattern = null;
    private RegexPattern identifierRegexPattern = null;
    private RegexPattern placeholderPattern = null;
    /**
     * Compiled form of the operator alternation alone, used by matchesOperator.
     */
    private RegexPattern operatorPattern = null;
    private RegexPattern identifierPattern = null;

    private static final String REGEX_OPEN_PAREN = "\\(";
    private static final String REGEX_CLOSE_PAREN = "\\)";
    private static final String REGEX_COMMA = ",";
    private static final String REGEX_OPTIONAL_SPACE = "\\s*";
    /**
     * Integer part with an optional fraction, or a fraction with a leading dot, then an optional
     * exponent: it matches 12, 12., .5 and 1.5e-3; a leading sign is not part of a number.
     */
    private static final String REGEX_NUMBER = "(\\d+(\\.\\d*)?|(\\.\\d+))([eE][-+]?\\d+)?";

    private static final String REGEX_LETTER = "[a-zA-Z_][a-zA-Z_0-9]*";
    private static final String REGEX_LETTER_NS = "[a-zA-Z_][a-zA-Z_0-9]*";
    private static final String REGEX_IDENTIFIER = "[a-zA-Z_][a-zA-Z_0-9]*";
    private static final String REGEX_ASCII_ALPHANUM = "[a-zA-Z_0-9]";
    /**
     * Opens a negative lookahead; each builder appends the lookahead body and then a closing ')'.
     */
    private static final String negativeLookAhead = "(?!";

    private static final String NAME_SPACE_SEPARATOR = ":";
    /**
     * Readable placeholder form that allows whitespace inside the braces, e.g. ${ rate } as well
     * as ${rate}.
     */
    private static final String REGEX_VARIABLE_READABLE_POSITIVE = "\\$\\{\\s*"+REGEX_LETTER+"\\s*\\}";

    /**
     * Characters that escapeRegex prefixes with a backslash.
     */
    private static final String[] specialChars = {"^", "$", "(", ")", "[", "]", "{", "}", ".", "?", "+", "*", "|", "\\"};
    private static Set specialCharSet = null;
    private static String sharedTokenRegex = null;
    private static RegexPattern sharedTokenPattern = null;
    private static RegexPattern openParenPattern = null;
    private static RegexPattern closeParenPattern = null;
    private static RegexPattern commaPattern = null;
    private static RegexPattern numberPattern = null;
    private static RegexPattern whitespacePattern = null;
    private static RegexPattern sharedIdentifierPattern = null;
    /**
     * Compiled patterns keyed by their regex source and shared by all instances; nothing here
     * removes entries, so the map grows with every distinct regex passed to the static helpers.
     */
    private static Map patternCache = null;


    /**
     * Every instance method that reads the locale or the name registry dereferences engine, so it
     * must not be null.
     */
    FormulaTokenPatterns(final FormulaEngine engine) {
        super();
        this.engine = engine;
    }

    /**
     * Walks the buffer one character at a time and inserts a backslash before each special
     * character; the extra i++ steps over the character that was just shifted right, so it is not
     * escaped again. For example a.b(c) becomes a\.b\(c\).
     */
    public static String escapeRegex(final String str) {
        final StringBuffer sb = new StringBuffer(str);
        for(int i=0; i < sb.length(); i++) {
            final String chars = sb.substring(i, i+1);
            if(getSpecialCharSet().contains(chars)) {
                sb.replace(i, i+1, "\\"+chars);
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * The regex string is the cache key, so repeated calls with the same regex compile it only
     * once.
     */
    public static String replaceRegex(final String input, final String regex, final String replacement) {
        return RegexEngine.getInstance().replaceAll(input, getPattern(regex), replacement);
    }

    public static String[] splitRegex(final String input, final String regex) {
        return RegexEngine.getInstance().split(input, getPattern(regex));
    }

    public static boolean matchesRegex(final String input, final String regex) {
        return RegexEngine.getInstance().matches(input, getPattern(regex));
    }

    public static RegexPattern getOpenParenPattern() {
        // Compiled on the first call and reused afterwards by every caller; the same lazy scheme
        // applies to the other fixed patterns below.
        if(openParenPattern==null) openParenPattern = RegexEngine.getInstance().compile("\\(");
        return openParenPattern;
    }

    public static boolean matchesOpenParen(final String input) {
        final RegexPattern p = getOpenParenPattern();
        return RegexEngine.getInstance().matches(input, p);
    }

    public static RegexPattern getCloseParenPattern() {
        if(closeParenPattern==null) closeParenPattern = RegexEngine.getInstance().compile("\\)");
        return closeParenPattern;
    }

    public static boolean matchesCloseParen(final String input) {
        final RegexPattern p = getCloseParenPattern();
        return RegexEngine.getInstance().matches(input, p);
    }

    public static RegexPattern getCommaPattern() {
        if(commaPattern==null) commaPattern = RegexEngine.getInstance().compile(",");
        return commaPattern;
    }

    public static boolean matchesComma(final String input) {
        final RegexPattern p = getCommaPattern();
        return RegexEngine.getInstance().matches(input, p);
    }

    public static RegexPattern getNumberPattern() {
        if(numberPattern==null) numberPattern = RegexEngine.getInstance().compile("(\\d+(\\.\\d*)?|(\\.\\d+))([eE][-+]?\\d+)?");
        return numberPattern;
    }

    public static boolean matchesNumber(final String input) {
        final RegexPattern p = getNumberPattern();
        return RegexEngine.getInstance().matches(input, p);
    }

    public static RegexPattern getWhitespacePattern() {
        if(whitespacePattern==null) whitespacePattern = RegexEngine.getInstance().compile("\\s+");
        return whitespacePattern;
    }

    public static boolean matchesWhitespace(final String input) {
        final RegexPattern p = getWhitespacePattern();
        return RegexEngine.getInstance().matches(input, p);
    }

    /**
     * Compiles and stores the pattern only when the lookup misses; the key is the regex source
     * itself.
     */
    public static RegexPattern getPattern(final String key) {
        if(patternCache == null) patternCache = new HashMap();
        RegexPattern p = (RegexPattern)patternCache.get(key);
        if(p == null) {
            p = RegexEngine.getInstance().compile(key);
            patternCache.put(key, p);
        }
        return p;
    }

    private static Set getSpecialCharSet() {
        if(specialCharSet == null) {
            specialCharSet = new HashSet();
            for(int i=0; i < specialChars.length; i++) {
                specialCharSet.add(specialChars[i]);
            }
        }
        return specialCharSet;
    }

    /**
     * Drops the cached name-dependent regexes and patterns when the name registry has changed.
     */
    private void refreshCache() {
        final long currentUpdated = engine.getContext().getOperators().getVersion();
        // Any difference in version counts as a change, not only an increase. The four cleared
        // fields are rebuilt lazily on their next access, and identifierPattern is left as it is.
        if(lastUpdated != currentUpdated) {
            tokenRegex = null;
            cachedPattern = null;
            nameRegex = null;
            operatorPattern = null;
            lastUpdated = currentUpdated;
        }
    }

    private String getOperatorNameAlternation() {
        return buildOperatorNames();
    }

    /**
     * Builds the alternation of all operator names.
     * 
     * @return names joined by '|'
     */
    private String buildOperatorNames() {
        refreshCache();
        if(nameRegex == null) {
            String[] names = null;
            // With namespace support the registry's symbol patterns are used, otherwise its plain
            // symbols; either way the names are appended as given, without escapeRegex.
            if(FormulaGlobalConfig.getInstance(engine.getLocale()).getSupportNameSpace()) {
                names = engine.getContext().getOperators().getSymbolPatterns();
            }
            else {
                names = engine.getContext().getOperators().getSymbols();
            }
            final StringBuffer sb = new StringBuffer();
            // Example: the names add and max give add|max; an empty array gives an empty string.
            for(int i=0; i < names.length; i++) {
                sb.append(names[i]);
                if(i != names.length-1) {
                    sb.append('|');
                }
            }
            nameRegex = sb.toString();
        }
        return nameRegex;
    }

    /**
     * Builds the bare identifier alternative of the token regex. Its shape depends on the
     * namespace setting, and a trailing negative lookahead restricts where a match may stop.
     */
    private String buildIdentifierRegex() {
        final StringBuffer sb = new StringBuffer();
        // Both identifier forms are identical, so a single alternative is enough
        final boolean domainSpecific = REGEX_LETTER.equals(REGEX_IDENTIFIER);
        if(FormulaGlobalConfig.getInstance(engine.getLocale()).getSupportNameSpace()) {
            // With namespaces, the lookahead also rejects an identifier followed by optional
            // spaces and ':'. For ns : x, a match that skips the optional prefix group and stops
            // at ns is refused, so the prefix group must consume ns : and the match ends after x.
            final String extra = new StringBuffer().append(negativeLookAhead)
                .append(REGEX_ASCII_ALPHANUM).append('|')
                .append(REGEX_OPTIONAL_SPACE)
                .append(NAME_SPACE_SEPARATOR)
                .append(')').toString();
            if(domainSpecific) {
                sb.append("("+REGEX_LETTER_NS+REGEX_OPTIONAL_SPACE+NAME_SPACE_SEPARATOR+REGEX_OPTIONAL_SPACE+")?");
                sb.append(REGEX_IDENTIFIER);
                sb.append(extra);
            }
            else {
                sb.append("("+REGEX_LETTER_NS+REGEX_OPTIONAL_SPACE+NAME_SPACE_SEPARATOR+REGEX_OPTIONAL_SPACE+")?");
                sb.append(REGEX_LETTER);
                sb.append(extra);
                sb.append('|');
                sb.append("("+REGEX_LETTER_NS+REGEX_OPTIONAL_SPACE+NAME_SPACE_SEPARATOR+REGEX_OPTIONAL_SPACE+")?");
                sb.append(REGEX_IDENTIFIER);
                sb.append(extra);
            }
        }
        else {
            // The lookahead refuses a match that stops before a letter, digit or underscore, so
            // backtracking cannot return abc for abcd.
            final String extra = new StringBuffer().append(negativeLookAhead)
                .append(REGEX_ASCII_ALPHANUM)
                .append(')').toString();
            if(domainSpecific) {
                sb.append(REGEX_IDENTIFIER);
                sb.append(extra);
            }
            else {
                sb.append(REGEX_LETTER);
                sb.append(extra);
                sb.append('|');
                sb.append(REGEX_IDENTIFIER);
                sb.append(extra);
            }
        }
        return sb.toString();
    }

    private String buildPlaceholderRegex() {
        // Only formats 0 and 1 are accepted.
        final int varFormat = FormulaGlobalConfig.getInstance(engine.getLocale()).getVariableFormat();
        String placeholder = null;
        switch(varFormat) {
        case 1:
            placeholder = REGEX_VARIABLE_READABLE_POSITIVE;
            break;
        case 0:
            final StringBuffer sb = new StringBuffer();
            sb.append(REGEX_IDENTIFIER);
            // In plain format with namespaces, the lookahead (?!\s*:) keeps a namespace prefix
            // from being read as a placeholder.
            if(FormulaGlobalConfig.getInstance(engine.getLocale()).getSupportNameSpace()) {
                sb.append(negativeLookAhead);
                sb.append(REGEX_OPTIONAL_SPACE);
                sb.append(NAME_SPACE_SEPARATOR);
                sb.append(')');
            }
            placeholder = sb.toString();
            break;
        default:
            // Any other format fails with error FE00005, which carries the format value.
            throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArg(0, "FE00005", String.valueOf(varFormat));
        }
        return placeholder;
    }

    public String getOperatorNames() {
        return buildOperatorNames();
    }

    public RegexPattern getOperatorPattern() {
        refreshCache();
        if(operatorPattern == null) {
            // Compiles only the operator alternation, so matchesOperator tests input against the
            // names alone.
            operatorPattern = RegexEngine.getInstance().compile(getOperatorNames());
        }
        return operatorPattern;
    }

    public boolean matchesOperator(final String input) {
        final RegexPattern p = getOperatorPattern();
        return RegexEngine.getInstance().matches(input, p);
    }

    public String getIdentifierRegex() {
        // Unlike buildPlaceholderRegex, format 0 here yields the bare identifier without the
        // namespace lookahead; other formats fail with FE00005.
        final int varFormat = FormulaGlobalConfig.getInstance(engine.getLocale()).getVariableFormat();
        String identifier = null;
        switch(varFormat) {
        case 0:
            identifier = REGEX_IDENTIFIER;
            break;
        case 1:
            identifier = REGEX_VARIABLE_READABLE_POSITIVE;
            break;
        default:
            throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArg(0, "FE00005", String.valueOf(varFormat));
        }
        return identifier;
    }

    public boolean matchesIdentifier(final String input) {
        final RegexPattern p = getIdentifierPattern();
        return RegexEngine.getInstance().matches(input, p);
    }

    public RegexPattern getIdentifierPattern() {
        // Compiled once per instance. Unlike the operator and tokenizer patterns, it is not
        // cleared by refreshCache.
        if(identifierPattern == null) {
            identifierPattern = RegexEngine.getInstance().compile(getIdentifierRegex());
        }
        return identifierPattern;
    }

    public String buildTokenRegex() {
        // Runs before the null check, so a registry change discards a stale tokenRegex instead of
        // returning it.
        refreshCache();
        // The alternative order is fixed. Punctuation comes first, then operator names, then
        // numbers, then identifiers, then optional placeholders.
        if(tokenRegex == null) {
            final StringBuffer sb = new StringBuffer();
            // Open parenthesis: (
            sb.append(REGEX_OPEN_PAREN);
            sb.append('|');
            // Close parenthesis: )
            sb.append(REGEX_CLOSE_PAREN);
            sb.append('|');
            // Comma separator: ,
            sb.append(REGEX_COMMA);
            sb.append('|');
            // Operator names (e.g., +, -, *, ^)
            sb.append(getOperatorNameAlternation());
            sb.append('|');
            // Numeric literals (integers, decimals, scientific notation)
            sb.append(REGEX_NUMBER);
            // Identifiers
            sb.append('|');
            sb.append(buildIdentifierRegex());
            // Variable placeholders, when enabled
            if(FormulaGlobalConfig.getInstance(engine.getLocale()).getVariableSupported()) {
                sb.append('|');
                sb.append(buildPlaceholderRegex());
            }
            tokenRegex = sb.toString();
        }
        return tokenRegex;
    }

    public RegexPattern getTokenizerPattern() {
        // Refreshes here as well as in buildTokenRegex, so a version change drops cachedPattern
        // and tokenRegex together and the pattern is recompiled from the freshly rebuilt regex.
        refreshCache();
        if(cachedPattern == null) {
            cachedPattern = RegexEngine.getInstance().compile(buildTokenRegex());
        }
        return cachedPattern;
    }
}
