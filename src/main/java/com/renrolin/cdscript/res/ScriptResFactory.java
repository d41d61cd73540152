/*
 * Lets LocaleCache build ScriptRes objects, whose constructor only this package can call.
 */
package com.renrolin.cdscript.res;

import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

final class ScriptResFactory implements LocaleFactory
{

    @Override
    public Object create(Locale locale)
    {
	return (new ScriptRes(locale));
    }

}
