package com.renrolin.formula4j;

import com.renrolin.common.StringUtils;
import com.renrolin.formula4j.error.FormulaErrorFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Compiles a mathematical formula into a stack of executable tokens and evaluates it on demand.
 *
 * <h2>Basic usage</h2>
 * <pre>{@code
 * // Create a formula and evaluate it without variables
 * Formula f = Formula.create(engine, "1+2+3");
 * double result = f.evaluate();
 *
 * // Re-parse only if the engine's registry or configuration changed
 * f.updateIfStale();
 * double result2 = f.evaluate();
 *
 * // Inspect the formula structure
 * String name   = f.getName();
 * String[] vars = f.getVariableNames();
 * }</pre>
 *
 * <h2>Variables ({@code setVariables}, {@code putVariables}, {@code clearVariables})</h2>
 * <pre>{@code
 * Formula f = Formula.create(engine, "a+b");
 *
 * Map<String,Double> vars = new HashMap<>();
 * vars.put("a", 3.0);
 * vars.put("b", 4.0);
 * f.setVariables(vars);
 * double result = f.evaluate();
 *
 * // Update a single variable without clearing the others
 * f.putVariables(Collections.singletonMap("b", 10.0));
 * double result2 = f.evaluate();
 * }</pre>
 *
 * <h2>Caching behaviour</h2>
 * <p>When {@link #evaluate()} is called, the formula compares the current
 * operator registry version and configuration revision of its
 * {@link FormulaEngine} against the values recorded at the last parse.  If
 * they match, the cached token stack is reused; otherwise the formula is
 * re-parsed.
 *
 * @see FormulaEngine
 * @see FormulaError
 */
public class Formula {

  // ========================================================================
  // Member Variables
  // ========================================================================

  /**
   * Engine instance; provides locale, operator registry, and configuration.
   */
  protected FormulaEngine engine = null;

  /** The formula text as entered by the caller. */
  protected String name = null;

  /** Post-fixed token stack: operands, operators, and functions. */
  protected List elements = null;

  /**
   * Snapshot of the operator registry version captured at the last parse.
   * Compared against the current operator version to detect registry changes.
   */
  protected long registryVersion = 0;

  /**
   * Snapshot of the engine configuration revision captured at the last parse.
   * Compared against the current revision to detect definition changes.
   */
  protected long configVersion = 0;

  /** Caller-supplied variable map; variables are looked up here during evaluation. */
  private Map variables = null;

  /** Cached function names; reset on every re-parse. */
  protected String[] cachedFunctionNames = null;

  /** Cached parameter names; reset on every re-parse. */
  protected String[] cachedParameterNames = null;

  /** Cached token names; reset on every re-parse. */
  protected String[] cachedTokenNames = null;

  /** Cached sorted array of distinct variable names; null until first call. */
  protected String[] cachedVariableNames = null;

  // ========================================================================
  // Constructors
  // ========================================================================

  /**
   * Internal constructor; called only by {@link #create(FormulaEngine, String)}.
   *
   * @param engine the engine instance
   */
  protected Formula(final FormulaEngine engine) {
    this.engine = engine;
  }

  // ========================================================================
  // Public Static Methods
  // ========================================================================

  /**
   * Tokenises and compiles the given formula text.
   *
   * @param engine the engine instance
   * @param name   the formula text
   * @return the compiled formula
   */
  public static Formula create(final FormulaEngine engine, final String name) {
    // Lexing, compiling and postfix conversion all use the same engine. The versions read
    // afterwards therefore describe the state this parse saw.
    final LexicalElement[] lexemes = FormulaLexer.getInstance().tokenize(engine, name);
    final SyntaxElement[] tokens = FormulaCompiler.getInstance().compile(engine, name, lexemes);
    final Formula formula = new Formula(engine);
    formula.name = name;
    formula.elements = PostfixConverter.getInstance(engine.getLocale()).convertToPostfix(name, tokens);
    // These snapshots let updateIfStale detect that the registry or configuration changed after
    // creation.
    formula.registryVersion = engine.getContext().getVersion();
    formula.configVersion = engine.getConfiguration().getRevision();
    return formula;
  }

  // ========================================================================
  // Private Methods
  // ========================================================================

  /**
   * Collects and returns all distinct variable names from the operand tokens
   * in this formula's element list, with lazy caching.
   *
   * @return a non-null sorted array of distinct variable names
   * @throws FormulaError if a variable operand has a null or empty data string
   */
  private String[] collectVariableNames() {
    // The cache stays valid until reparse resets it to null.
    if (this.cachedVariableNames == null) {
      final Set names = new HashSet();
      final Iterator iterator = this.elements.iterator();
      while (iterator.hasNext()) {
        final Object object = iterator.next();
        if (object instanceof Operand) {
          final Operand operand = (Operand) object;
          // Operand type 0 denotes a variable
          if (operand.getType() == 0) {
            final String varName = operand.getDataString();
            // A variable operand without a name is an error here rather than an empty entry in the
            // result.
            if ((varName == null) || varName.equals("")) {
              throw FormulaErrorFactory.getInstance(this.engine.getLocale())
                  .newError(
                      0,
                      "FE00018");
            }
            names.add(varName);
          }
        }
      }

      final String[] sortedNames = new String[names.size()];
      names.toArray(sortedNames);
      StringUtils.clear(names);
      // Sorting makes the order independent of HashSet iteration: {"b", "a"} is returned as ["a",
      // "b"].
      Arrays.sort(sortedNames);
      this.cachedVariableNames = sortedNames;
    }

    return this.cachedVariableNames;
  }

  // ========================================================================
  // Public Methods
  // ========================================================================

  /**
   * Returns the formula text as entered by the caller.
   *
   * @return the formula text as entered by the caller
   */
  public String getName() {
    return this.name;
  }

  /**
   * Replaces all previously set variables with the given map.
   *
   * @param variables a map of variable names to Java Number values
   */
  public void setVariables(final Map variables) {
    // The old values are removed first. If putVariables then throws, the earlier variables are
    // gone and only entries processed before the bad one are stored.
    this.clearVariables();
    this.putVariables(variables);
  }

  /**
   * Removes all previously set variables.
   */
  public void clearVariables() {
    if (this.variables != null) {
      this.variables.clear();
    }
  }

  /**
   * Supplies variable values for evaluation.  Each map key must be a
   * {@link String}; each value must be a non-null {@link Number}.
   *
   * @param variables a map of variable names to Java Number values
   * @throws FormulaError if any key is null or not a String, or any value
   *                      is null or not a Number
   */
  public void putVariables(final Map variables) {

    // A null map throws NullPointerException from keySet() before any check runs.
    final Iterator names = variables.keySet().iterator();

    while (names.hasNext()) {
      final Object name = names.next();

      if (name == null) {
        throw FormulaErrorFactory.getInstance(this.engine.getLocale())
            .newError(
                3,
                "FE30070");
      }

      if (!(name instanceof String)) {
        throw FormulaErrorFactory.getInstance(this.engine.getLocale())
            .newError(
                3,
                "FE30003");
      }

      // The map is created only once a key has passed both key checks. An empty input map leaves
      // it null, and evaluate then passes null to the Evaluator.
      if (this.variables == null) {
        this.variables = new HashMap();
      }
      // Entries are handled in the map's iteration order. A failing entry stops the loop, and
      // earlier entries stay stored.
      final Object value = variables.get(name);
      if (value == null) {
        throw FormulaErrorFactory.getInstance(this.engine.getLocale())
            .newError(
                3,
                "FE30004");
      }

      if (!(value instanceof Number)) {
        throw FormulaErrorFactory.getInstance(this.engine.getLocale())
            .newError(
                3,
                "FE30005");
      }
      this.variables.put(name, value);
    }
  }

  /**
   * Returns the post-fixed token stack used during evaluation.
   *
   * @return the post-fixed token stack used during evaluation
   */
  List getElements() {
    return this.elements;
  }

  /**
   * Re-tokenises {@code name} using the current engine context and updates the registry
   * and configuration version snapshots.  Called automatically by
   * {@link #evaluate()} when version drift is detected.
   *
   * <p>Also clears all cached name arrays so that they are rebuilt lazily.
   */
  void reparse() {
    final LexicalElement[] lexemes = FormulaLexer.getInstance().tokenize(this.engine, this.name);
    final SyntaxElement[] tokens = FormulaCompiler.getInstance().compile(this.engine, this.name,
        lexemes);
    this.elements = PostfixConverter.getInstance(this.engine.getLocale()).convertToPostfix(this.name, tokens);
    this.registryVersion = this.engine.getContext().getVersion();
    this.configVersion = this.engine.getConfiguration().getRevision();
    // The cached name arrays were derived from the old token stack and must be rebuilt from the
    // new one.
    this.cachedFunctionNames = null;
    this.cachedParameterNames = null;
    this.cachedTokenNames = null;
    this.cachedVariableNames = null;
  }

  /**
   * Evaluates the formula and returns the result.
   *
   * <p>If the operator registry or configuration have changed since the
   * last parse, the formula is automatically re-tokenised and re-converted
   * before the calculation proceeds.
   *
   * @return the numeric result of the calculation
   * @throws FormulaError if the formula has not been created or the
   *                   calculation fails
   */
  public double evaluate() {
    // Runs before the null check, so a stale formula is re-parsed even when elements are still
    // present.
    this.updateIfStale();

    if (this.elements == null) {
      throw FormulaErrorFactory.getInstance(this.engine.getLocale())
          .newError(
              0,
              "FE00006");
    }
    // The variable map may be null when no variables were ever put.
    return Evaluator.getInstance(this.engine.getLocale()).evaluate(this.elements, this.variables);
  }

  /**
   * Checks if the token list of this formula contains at least one variable.
   *
   * @return true if a variable has been found, false otherwise
   */
  public boolean hasVariables() {
    final String[] variables = this.collectVariableNames();
    return (variables != null) && (variables.length > 0);
  }

  /**
   * Returns the names of all variables used in this formula.
   *
   * @return a sorted array of variable names
   */
  public String[] getVariableNames() {
    final String[] names = this.collectVariableNames();
    // Returns a copy, so caller changes do not reach the cached sorted array.
    final String[] copy = new String[names.length];
    System.arraycopy(names, 0, copy, 0, names.length);
    return copy;
  }

  /**
   * Re-tokenises the formula when the operator registry or engine
   * configuration have changed since the last parse.
   */
  public void updateIfStale() {
    final long currentRegistry = this.engine.getContext().getVersion();
    final long currentConfig = this.engine.getConfiguration().getRevision();
    // Versions are compared for inequality only. Any change, including a counter wrapping to 0,
    // triggers a re-parse.
    if ((this.registryVersion != currentRegistry) || (this.configVersion != currentConfig)) {
      this.reparse();
    }
  }

  /**
   * Inspects the token list and collects all unique function tokens
   * into a set.
   *
   * @return an array of unique functions
   */
  Function[] getUniqueTokens() {
    // Duplicate removal depends on equals and hashCode of the Function tokens.
    final Set tokens = new HashSet();
    final Iterator listIterator = this.elements.iterator();
    while (listIterator.hasNext()) {
      final Object object = listIterator.next();
      if (object instanceof Function) {
        tokens.add(object);
      }
    }

    final Function[] tokenArray = new Function[tokens.size()];
    tokens.toArray(tokenArray);
    return tokenArray;
  }

  /**
   * Inspects the token list and collects clones of all unique functions.
   *
   * @return an array of cloned unique functions
   * @throws FormulaError if a function cannot be cloned
   */
  public Function[] copyUniqueTokens() {
    // Get unique tokens
    final Function[] result = this.getUniqueTokens();

    // Clone each token
    Function[] resultArray = null;
    try {
      resultArray = new Function[result.length];
      for (int i = 0; i < resultArray.length; i++) {
        // Each distinct function is cloned. One failure discards the whole result and throws
        // FE00043.
        resultArray[i] = (Function) result[i].clone();
      }
    }
    catch (final CloneNotSupportedException e) {
      throw FormulaErrorFactory.getInstance(this.engine.getLocale())
          .newError(
              0,
              "FE00043");
    }

    return resultArray;
  }

  /**
   * Returns the type of the formula.
   *
   * @return 0 for a single operand of type 2 or a signed number, 1 for a
   *         single operand of type 1, 2 for a single variable, 3 otherwise
   */
  public int getFormulaType() {
    final int size = this.elements.size();
    // Only stacks of one or two elements can get a type other than 3.
    if (size == 1) {
      final Object element = this.elements.get(0);
      if (element instanceof Operand) {
        final int type = ((Operand) element).getType();
        if (type == 2) {
          return 0;
        }
        else if (type == 1) {
          return 1;
        }
        else if (type == 0) {
          // Variable
          return 2;
        }
      }
    }
    else if (size == 2) {
      // Possibly a signed number
      final Object firstElement = this.elements.get(0);
      if (firstElement instanceof Operand) {
        final Operand operand = (Operand) firstElement;
        if (operand.getType() == 2) {
          final Object secondElement = this.elements.get(1);
          // An operand followed by an operator counts as a number only if the formula text, with
          // all whitespace removed, parses as a double. "- 5" becomes "-5" and gives 0, while "5!"
          // stays 3.
          if (secondElement instanceof Operator) {
            final String name = this.getName();
            try {
              Double.parseDouble(FormulaTokenPatterns.replaceRegex(name, "\\s+", ""));
              return 0;
            }
            catch (final NumberFormatException e) {
              // Not a numeric formula
            }
          }
        }
      }
    }
    return 3;
  }

  /**
   * Prints the formula only.  For debugging purposes.
   *
   * @return the formula only.
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return this.name;
  }

}
