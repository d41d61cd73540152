package com.renrolin.formula4j;

import com.renrolin.common.locale.LocaleCache;
import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

/**
 * Holds the locale and gives access to the context of constants, functions and operators, the
 * configuration and the token patterns, each created on first access.
 * Instances can be cached per locale.
 */
public class FormulaEngine {

  // ========================================================================
  // Static Variables
  // ========================================================================

  private static final LocaleCache engineCache = new LocaleCache();

  /**
   * Used by the locale cache to build an engine for a locale that has none yet.
   */
  private static final LocaleFactory engineFactory = new FormulaEngineFactory();

  // ========================================================================
  // Member Variables
  // ========================================================================

  /** Context of constants, functions and operators; null until first access. */
  private FormulaContext2 context = null;

  /** Configuration; null until first access. */
  private FunctionResolver configuration = null;

  /** Token patterns of this engine; null until first access. */
  private FormulaTokenPatterns tokenPatterns = null;

  private FormulaOptions exceptions = null;

  private FormulaResult constants = null;

  private FormulaContext functions = null;

  /** Locale used to render error messages and localised names. */
  private Locale locale = null;

  // ========================================================================
  // Constructors
  // ========================================================================

  /**
   * Default constructor.
   */
  public FormulaEngine() {
    // The default locale is read once here. Later changes to the JVM default do not affect this
    // engine.
    this(Locale.getDefault());
  }

  /**
   * Convenience constructor.
   *
   * @param locale
   *          the locale to use for error and debugging messages
   */
  public FormulaEngine(final Locale locale) {
    this.locale = locale;
  }

  // ========================================================================
  // Public Static Methods
  // ========================================================================

  /**
   * Returns a cached or newly created instance for the specified
   * locale.
   *
   * @param locale
   *          locale of the core
   *
   * @return an instance
   */
  public static synchronized FormulaEngine getInstance(
                                                       final Locale locale) {

    // Synchronized, so concurrent requests for the same locale go through the cache one at a time.
    return (FormulaEngine) engineCache.get(locale, engineFactory);
  }

  // ========================================================================
  // Public Methods
  // ========================================================================

  /**
   * Returns the locale of this instance.
   *
   * @return the locale
   */
  public Locale getLocale() {
    return this.locale;
  }

  /**
   * Returns the context of constants, functions and operators.
   *
   * @return an instance
   */
  public FormulaContext2 getContext() {
    // Created on first call and then reused. Formula compares getVersion() across calls, which
    // assumes the same registry object is returned each time.
    if (this.context == null) {
      this.context = new FormulaContext2(this);
    }
    return this.context;
  }

  /**
   * Returns the configuration of the core library.
   *
   * @return an instance
   */
  public FunctionResolver getConfiguration() {
    if (this.configuration == null) {
      // Created on first call and then reused. Formula compares getRevision() across calls on this
      // object.
      this.configuration = new FunctionResolver(this);
    }
    return this.configuration;
  }

  /**
   * Returns the token patterns of the core.
   *
   * @return an instance
   */
  FormulaTokenPatterns getTokenPatterns() {
    if (this.tokenPatterns == null) {
      // Created on first call. The lexer takes its tokenizer pattern from this object.
      this.tokenPatterns = new FormulaTokenPatterns(this);
    }
    return this.tokenPatterns;
  }

}
