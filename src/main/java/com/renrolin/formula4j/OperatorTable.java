/*
 * Registry of the operators an engine recognizes, keyed by namespace, symbol and operand count.
 * The constructor loads the built-in operators through register, so they pass the same validation
 * as later additions. Each registration stores a clone, clears the cached symbol arrays and bumps
 * a version number, so callers can tell when data they derived from the table is stale. getSymbols
 * and getSymbolPatterns rebuild their arrays lazily on next use.
 */
package com.renrolin.formula4j;

import com.renrolin.common.StringUtils;
import com.renrolin.formula4j.config.FormulaGlobalConfig;
import com.renrolin.formula4j.error.FormulaErrorFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class OperatorTable {

    private FormulaEngine engine = null;

    private Map operators = new HashMap();

    /**
     * Starts at 1 and changes on every registration; compare it for equality only, since it wraps
     * to 0.
     */
    private long version = 1L;

    private String[] symbolCache = null;

    private String[] patternCache = null;

    private String[] nameCache = null;

    public OperatorTable(FormulaEngine engine) {
        this.engine = engine;

        this.registerBuiltins();
    }

    /**
     * Rejects an operator unless its symbol is a non-empty run of printable ASCII free of
     * whitespace, letters, digits, underscores, parentheses, brackets, braces, commas, dots,
     * colons and semicolons. It must also take one or two operands and have a function. Any
     * namespace must be allowed by the global config, non-empty, not the text null and free of
     * whitespace. Finally it refuses a duplicate key, and a symbol that would be both postfix
     * unary and binary in one namespace.
     */
    private void validate(Operator op) {
        if (op == null) {
            throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(1, "FE10028");
        } else {
            String symbol = op.getSymbol();
            if (symbol == null || symbol.equals("")) {
                throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(1, "FE10045");
            }

            if (!FormulaTokenPatterns.matchesRegex(symbol, "[\\x20-\\x7e]+")
                    || !FormulaTokenPatterns.matchesRegex(symbol, "[^\\sa-zA-Z_0-9()\\[\\]{},.:;]+")) {
                throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArg(1, "FE10046", symbol);
            }

            int operandCount = op.arity();
            if (operandCount < 1 || operandCount > 2) {
                throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArg(1, "FE10047",
                        String.valueOf(operandCount));
            }

            if (op.getFunction() == null) {
                throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(1, "FE10048");
            }

            String nameSpace = op.getNameSpace();
            if (nameSpace != null) {
                if (!FormulaGlobalConfig.getInstance(engine.getLocale()).getSupportNameSpace()) {
                    throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(1, "FE10072");
                }

                if (nameSpace.equals("")) {
                    throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(1, "FE10067");
                }

                // A namespace spelled null would build the same key as having no namespace, since
                // buildKey writes a null namespace as that text.
                if (nameSpace.equals(String.valueOf((Object) null))) {
                    throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArg(1, "FE10069", nameSpace);
                }

                if (!FormulaTokenPatterns.matchesRegex(nameSpace, "\\S+")) {
                    throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArg(1, "FE10068", nameSpace);
                }
            }

            String key = Operator.buildKey(nameSpace, symbol, operandCount);
            if (this.operators.containsKey(key)) {
                throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArgs(1, "FE10049", symbol,
                        String.valueOf(operandCount));
            } else {
                // Only the postfix unary and binary forms of one symbol exclude each other; a
                // prefix unary may share its symbol with a binary operator, and a unary position
                // other than 1 or 2 is rejected.
                if (operandCount == 1) {
                    int position = op.getPosition();
                    if (position == 2) {
if (this.operators.containsKey(Operator.buildKey(nameSpace, symbol, 2))) {
                                throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArgs(1, "FE10049", symbol, String.valueOf(operandCount));
                        }
                    } else if (position != 1) {
                        throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArg(1, "FE10050", String.valueOf(position));
                    }
                } else if (operandCount == 2) {
                    Operator unaryOp = (Operator) this.operators.get(Operator.buildKey(nameSpace, symbol, 1));
                    if (unaryOp != null && unaryOp.getPosition() == 2) {
                        throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArgs(1, "FE10049", symbol, String.valueOf(operandCount));
                    }
                }

            }
        }
    }

    private void registerBuiltins() {
        Operator[] builtins = StandardLibrary.getInstance(this.engine.getLocale()).getOperators();

        for (int i = 0; i < builtins.length; ++i) {
            this.register(builtins[i]);
        }
    }

    private void invalidateCache() {
        this.symbolCache = null;
        this.patternCache = null;
        this.nameCache = null;
        this.incrementVersion();
    }

    private void incrementVersion() {
        // Wraps to 0 instead of overflowing into negative values.
        if (this.version == Long.MAX_VALUE) {
            this.version = 0L;
        } else {
            ++this.version;
        }

    }

    public long getVersion() {
        return this.version;
    }

    public Operator getOperator(String symbol, int operandCount) {
        return this.getOperator(null, symbol, operandCount);
    }

    public Operator getOperator(String namespace, String symbol, int operandCount) {
        String key = Operator.buildKey(namespace, symbol, operandCount);
        return (Operator) this.operators.get(key);
    }

    public void register(Operator op) {
        this.validate(op);
        String key = Operator.buildKey(op.getNameSpace(), op.getSymbol(), op.arity());

        try {
            // Stores a clone rather than the caller's instance.
            this.operators.put(key, op.clone());
        } catch (CloneNotSupportedException ce) {
            throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(0, "FE00043");
        }

        this.invalidateCache();
    }

    public boolean contains(String namespace, String symbol, int operandCount) {
        String key = Operator.buildKey(namespace, symbol, operandCount);
        return this.operators.keySet().contains(key);
    }

    /**
     * Lists the regex-escaped symbols of operators without a namespace, one entry per symbol even
     * when unary and binary forms share it, sorted by StringUtils.COMPARATOR; each call returns
     * the cached array itself until the next registration.
     */
    public String[] getSymbols() {
        if (this.symbolCache == null) {
            Set symbolSet = new HashSet();
            Iterator it = this.operators.values().iterator();

            while (it.hasNext()) {
                Operator op = (Operator) it.next();
                if (op.getNameSpace() == null) {
                    symbolSet.add(FormulaTokenPatterns.escapeRegex(op.getSymbol()));
                }
            }

            String[] symbols = new String[symbolSet.size()];
            symbolSet.toArray(symbols);
            Arrays.sort(symbols, StringUtils.COMPARATOR);
            this.symbolCache = symbols;
        }

        return this.symbolCache;
    }

    public String[] getSymbolPatterns() {
        if (this.patternCache == null) {
            Set symbolSet = new HashSet();
            Iterator it = this.operators.values().iterator();

            while (it.hasNext()) {
                Operator op = (Operator) it.next();
                // Covers all operators, prefixing each escaped symbol with an optional identifier
                // and colon so that a namespace-qualified use such as ns : + also matches.
                symbolSet.add("([a-zA-Z_][a-zA-Z_0-9]*\\s*:\\s*)?" + FormulaTokenPatterns.escapeRegex(op.getSymbol()));
            }

            String[] symbols = new String[symbolSet.size()];
            symbolSet.toArray(symbols);
            Arrays.sort(symbols, StringUtils.COMPARATOR);
            this.patternCache = symbols;
        }

        return this.patternCache;
    }

}
