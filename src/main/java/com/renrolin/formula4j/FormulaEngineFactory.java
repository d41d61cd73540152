package com.renrolin.formula4j;

import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

/**
 * Factory implementation of the {@link com.renrolin.common.locale.LocaleFactory} interface to create {@link FormulaEngine} instances.
 *
 * @see com.renrolin.common.locale.LocaleFactory
 * @see FormulaEngine
 */
final class FormulaEngineFactory
    implements
    LocaleFactory {

  /* (non-Javadoc)
   * @see com.renrolin.common.locale.LocaleFactory#create(java.util.Locale)
   */
  @Override
  public Object create(final Locale locale) {
    // Each call builds a new engine. Reuse per locale comes from the cache that calls this.
    return new FormulaEngine(locale);
  }

}
