package com.renrolin.formula4j;

import com.renrolin.formula4j.config.FormulaGlobalConfig;
import com.renrolin.formula4j.error.FormulaErrorFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps constants keyed by namespace and name. The map holds the result of clone(), not the
 * caller's instance. Every successful register call resets the name caches and advances the
 * version.
 */
class FunctionRegistry {

  // ========================================================================
  // Member Variables
  // ========================================================================

  /**
   * Owning engine instance; used to build errors with the engine's locale and to
   * access engine-level configuration.
   */
  private FormulaEngine engine = null;

  /** Maps keys to stored {@link Constant} clones. */
  private Map constants = new HashMap();

  /**
   * Structural version counter; incremented by every {@link #register} call.
   */
  private long version = 1;

  /** Cached name array; reset on every {@link #register} call. */
  private String[] cachedNames = null;

  /** Cached alias array; reset on every {@link #register} call. */
  private String[] cachedAliases = null;

  // ========================================================================
  // Constructors
  // ========================================================================

  /**
   * Creates a FunctionRegistry pre-loaded with all built-in constants.
   *
   * @param engine the FormulaEngine context providing locale and configuration
   */
  public FunctionRegistry(final FormulaEngine engine) {
    this.engine = engine;
    // Builtins go through register, so they pass the same validation as caller constants. A
    // duplicate name among them makes the constructor throw.
    registerBuiltins();
  }

  // ========================================================================
  // Private Methods
  // ========================================================================

  /**
   * Registers every constant supplied by {@link StandardLibrary} into this map
   * via {@link #register}.
   */
  private void registerBuiltins() {
    final StandardLibrary library = StandardLibrary.getInstance(
        this.engine.getLocale());
    final Constant[] builtins = library.getConstants();
    for (int i = 0; i < builtins.length; i++) {
      // Each builtin advances the version once, so after n builtins the counter reads 1 + n.
      register(builtins[i]);
    }
  }

  /**
   * Clears the name caches and increments the version counter.
   * Shared tail of {@link #register}.
   */
  private void clearCache() {
    this.cachedNames = null;
    this.cachedAliases = null;
    this.incrementVersion();
  }

  /**
   * Validates a Constant before registration, checking for null, missing name,
   * invalid format, namespace support and format, and duplicate key.
   * Throws FormulaError if validation fails.
   *
   * @param constant the Constant to validate
   */
  private void validate(final Constant constant) {

    // The checks run in a fixed order, so the first failing rule decides which error code is
    // raised.
    if (constant == null) {
      throw FormulaErrorFactory.getInstance(this.engine.getLocale())
          .newError(
              1,
              "FE10060");
    }

    final String name = constant.getName();
    if ((name == null) || (name.equals(""))) {
      throw FormulaErrorFactory.getInstance(this.engine.getLocale())
          .newError(
              1,
              "FE10001");
    }

    // The name must start with a letter or underscore: "x1" and "_a" pass, "1x" does not.
    if (!FormulaTokenPatterns.matchesRegex(name, 
        "[a-zA-Z_][a-zA-Z_0-9]*")) {
      throw FormulaErrorFactory.getInstance(this.engine.getLocale())
          .newErrorWithArg(
              1,
              "FE10002",
              name);
    }

    final String namespace = constant.getNameSpace();
    // A null namespace means the default namespace and skips every namespace rule below.
    if (namespace != null) {
      
      // A non-null namespace is refused outright while namespace support is switched off in the
      // global configuration.
      if (!FormulaGlobalConfig.getInstance(this.engine.getLocale())
          .getSupportNameSpace()) {
        throw FormulaErrorFactory.getInstance(this.engine.getLocale())
            .newError(
                1,
                "FE10072");
      }

      if (namespace.equals("")) {
        throw FormulaErrorFactory.getInstance(this.engine.getLocale())
            .newError(
                1,
                "FE10067");
      }

      // String.valueOf((String) null) gives "null", so a namespace spelled literally "null" is
      // rejected.
      if (namespace.equals(String.valueOf((String) null))) {
        throw FormulaErrorFactory.getInstance(this.engine.getLocale())
            .newErrorWithArg(
                1,
                "FE10069",
                namespace);
      }

      if (!FormulaTokenPatterns.matchesRegex(namespace,
          "\\S+")) {
        throw FormulaErrorFactory.getInstance(this.engine.getLocale())
            .newErrorWithArg(
                1,
                "FE10068",
                namespace);
      }
    }

    // The key is built by joinWithComma here, in register, in getConstant and in contains. Lookups
    // only hit when all of them build it the same way.
    final String key = Constant.joinWithComma(namespace, name);
    // An existing key is never overwritten; registering the same name twice throws.
    if (this.constants.containsKey(key)) {
      throw FormulaErrorFactory.getInstance(this.engine.getLocale())
          .newErrorWithArg(
              1,
              "FE10003",
              name);
    }
  }

  /**
   * Increments the version counter.
   * Resets to 0 on overflow to avoid negative values.
   */
  private void incrementVersion() {
    // Wraps to 0 instead of overflowing to Long.MIN_VALUE.
    if (this.version == Long.MAX_VALUE) {
      this.version = 0;
    }
    else {
      this.version++;
    }
  }

  // ========================================================================
  // Public Methods
  // ========================================================================

  /**
   * Looks up a registered constant by its name (no namespace).
   *
   * @param name the constant name to resolve
   * @return the stored Constant clone, or null if not found
   */
  public Constant getConstant(final String name) {
    return this.getConstant(null, name);
  }

  /**
   * Looks up a registered constant by namespace and name.
   *
   * @param namespace the namespace, or null for the default namespace
   * @param name      the constant name to resolve
   * @return the stored Constant clone, or null if not found
   */
  public Constant getConstant(final String namespace, final String name) {
    final String key = Constant.joinWithComma(namespace, name);
    return (Constant) this.constants.get(key);
  }

  /**
   * Validates and registers a clone of a new Constant, then clears the name
   * caches.
   *
   * @param constant the Constant to register
   * @throws FormulaError if the constant is null, has no name, duplicate name,
   *                   invalid name format, invalid namespace, or if
   *                   cloning fails
   */
  public void register(final Constant constant) {

    // Validation runs before anything is stored, so a rejected constant leaves the map, caches and
    // version untouched.
    this.validate(constant);

    final String name = constant.getName();

    Object clonedObj = null;
    try {
      clonedObj = constant.clone();
    }
    catch (final CloneNotSupportedException e) {
      // A clone failure is thrown before put, so nothing is stored and the version does not move.
      throw FormulaErrorFactory.getInstance(this.engine.getLocale())
          .newError(
              0,
              "FE00043");
    }

    final String key = Constant.joinWithComma(constant.getNameSpace(), name);
    this.constants.put(key, clonedObj);

    // Runs only after a successful put, so the version advances once per stored constant.
    this.clearCache();
  }

  /**
   * Checks whether a constant with the given name exists (no namespace).
   *
   * @param name the constant name to check
   * @return true if the name is found in the map, false otherwise
   */
  public boolean contains(final String name) {
    return this.contains(null, name);
  }

  /**
   * Checks whether a constant with the given namespace and name exists.
   *
   * @param namespace the namespace, or null for the default namespace
   * @param name      the constant name to check
   * @return true if the name is found in the map, false otherwise
   */
  public boolean contains(final String namespace, final String name) {
    final String key = Constant.joinWithComma(namespace, name);
    return this.constants.containsKey(key);
  }

}
