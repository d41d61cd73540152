/*
 * Creates a fresh ErrorFactory for the locale that ErrorFactory.getInstance asks the shared cache
 * for.
 */
package com.renrolin.cdscript.error;

import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

final class ErrorFactoryProvider implements LocaleFactory
{
    @Override
    public Object create( Locale locale )
    {
        return new ErrorFactory( locale );
    }

}
