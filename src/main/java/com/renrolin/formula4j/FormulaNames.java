package com.renrolin.formula4j;

import com.renrolin.common.locale.LocaleCache;
import com.renrolin.common.locale.LocaleFactory;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * <p>Collects the names of the constants and functions of the standard and
 * built-in libraries.</p>
 */
public class FormulaNames {

  // ========================================================================
  // Static Variables
  // ========================================================================

  private static final LocaleCache instanceCache = new LocaleCache();

  private static final LocaleFactory instanceFactory = new FormulaNamesFactory();

  // ========================================================================
  // Member Variables
  // ========================================================================

  /** Locale used to look up the libraries. */
  private Locale locale = null;

  // ========================================================================
  // Constructors
  // ========================================================================

  /**
   * <p>Constructs a new instance.</p>
   *
   * <p><em>Keep the constructor package protected.</em></p>
   *
   * @param locale instance
   */
  FormulaNames(final Locale locale) {
    // Only the locale is kept. The libraries are looked up again on every call.
    this.locale = locale;
  }

  // ========================================================================
  // Public Static Methods
  // ========================================================================

  /**
   * <p>Returns a cached instance.</p>
   *
   * @param engine  the engine to use
   *
   * @return an instance
   */
  public static synchronized FormulaNames getInstance(final FormulaEngine engine) {

    // Cached by locale only, so all engines with the same locale share one instance.
    return (FormulaNames) instanceCache.get(engine.getLocale(),
      instanceFactory);
  }

  // ========================================================================
  // Public Methods
  // ========================================================================

  /**
   * <p>Returns a set of all known constant and function names.</p>
   *
   * @return a set of all known names
   */
  public Set getAllNames() {

    Constant[] temp = null;

    // A new set is built on each call, so callers may change it freely.
    final Set names = new HashSet();

    final StandardLibrary functionLib = StandardLibrary.getInstance(this.locale);

    temp = functionLib.getConstants();
    // A library that returns a null array is skipped instead of failing.
    if(temp != null) {
      for(int i=0; i<temp.length; ++i) {
        names.add(temp[i].getName());
      }
    }

    // Besides the Constant entries, the names of both libraries' Function objects are added. A
    // name defined several times appears once in the set.
    final Function[] functions = functionLib.getFunctions();
    if(functions != null) {
      for(int i=0; i<functions.length; ++i) {
        names.add(functions[i].getName());
      }
    }

    final BuiltinFormulaLibrary extFunctionLib = BuiltinFormulaLibrary.getInstance(this.locale);

    temp = extFunctionLib.getConstants();
    if(temp != null) {
      for(int i=0; i<temp.length; ++i) {
        names.add(temp[i].getName());
      }
    }

    final Function[] extFunctions = extFunctionLib.getFunctions();
    if(extFunctions != null) {
      for(int i=0; i<extFunctions.length; ++i) {
        names.add(extFunctions[i].getName());
      }
    }

    return names;
  }

  /**
   * <p>Returns a set of the constant names of both libraries.</p>
   *
   * @return a set of names
   */
  public Set getConstantNames() {

    Constant[] temp = null;

    final Set result = new HashSet();

    // Only names from getConstants (Constant entries) are collected here. Results of
    // getFunctions are not included.
    temp = StandardLibrary.getInstance(this.locale).getConstants();
    if(temp != null) {
      for(int i=0; i<temp.length; ++i) {
        result.add(temp[i].getName());
      }
    }

    temp = BuiltinFormulaLibrary.getInstance(this.locale).getConstants();
    if(temp != null) {
      for(int i=0; i<temp.length; ++i) {
        result.add(temp[i].getName());
      }
    }

    return result;
  }


}
