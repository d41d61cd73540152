package com.renrolin.cdscript;

import com.renrolin.common.locale.LocaleCache;
import com.renrolin.common.locale.LocaleFactory;
import com.renrolin.formula4j.FormulaEngine;

import java.util.Locale;

/**
 * Holds the locale and the lazily created helpers used when parsing ScriptPrograms. Shared instances are cached per
 * locale.
 */
public class ScriptContext {

	/**
	 * Shared by every caller; it holds one context per locale.
	 */
	private static final LocaleCache localeCache = new LocaleCache();
	private static final LocaleFactory factory = new LocaleContextFactory();

	private FormulaEngine formulaEngine = null;
	private TokenPatterns symbols = null;
	private Locale locale = null;

	/**
	 * Creates a ScriptContext using the platform's default locale.
	 */
	public ScriptContext() {
		this(Locale.getDefault());
	}

	/**
	 * @param loc The locale used when parsing ScriptPrograms.
	 */
	public ScriptContext(Locale loc) {
		// The locale is fixed for this context's life, and the formula engine is built from it.
		this.locale = loc;
	}

	/**
	 * Returns the shared context for the given locale.
	 */
	public static synchronized ScriptContext forLocale(Locale loc) {
		// Synchronized so that concurrent requests for the same locale get one cached context.
		return (ScriptContext) ScriptContext.localeCache.get(loc, ScriptContext.factory);
	}

	/**
	 * Returns the locale used when parsing ScriptPrograms.
	 * 
	 * @return locale
	 */
	public Locale getLocale() {
		return this.locale;
	}

	/**
	 * Returns the encapsulated FormulaEngine used when parsing ScriptPrograms.
	 */
	public FormulaEngine getFormulaEngine() {
		// Created on first use and reused afterwards for this context.
		if (this.formulaEngine == null)
			this.formulaEngine = new FormulaEngine(this.locale);

		return this.formulaEngine;
	}

	/**
	 * Returns the token patterns, creating them on first use.
	 */
	TokenPatterns getSymbols() {
		if (this.symbols == null)
			this.symbols = new TokenPatterns();

		return this.symbols;
	}

}
