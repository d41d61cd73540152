package com.renrolin.formula4j;

import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

/**
 * Factory implementation of the {@link com.renrolin.common.locale.LocaleFactory} interface to create {@link FormulaNames} instances.
 *
 * @see com.renrolin.common.locale.LocaleFactory
 * @see FormulaNames
 */
final class FormulaNamesFactory
    implements
    LocaleFactory {

  /* (non-Javadoc)
   * @see com.renrolin.common.locale.LocaleFactory#create(java.util.Locale)
   */
  @Override
  public Object create(final Locale locale) {
    return new FormulaNames(locale);
  }

}
