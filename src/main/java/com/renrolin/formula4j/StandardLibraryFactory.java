/*
 * Creates a new StandardLibrary for the given locale on each create call;
 * StandardLibrary.getInstance hands this factory to its shared LocaleCache.
 */
package com.renrolin.formula4j;

import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

/**
 * A StandardLibraryFactory.
 *
 */
final class StandardLibraryFactory implements LocaleFactory {

   /**
    * create
    *
    * @param locale
    * @return Object
    */
   @Override
   public Object create(Locale locale) {
      return new StandardLibrary(locale);
   }

}
