/*
 * Creates a new BuiltinFormulaLibrary for the given locale; BuiltinFormulaLibrary passes this
 * factory to its LocaleCache.
 */
package com.renrolin.formula4j;

import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

/**
 * 内置函数库本地化工厂
 */
final class BuiltinLibraryFactory implements LocaleFactory {
    @Override
    public Object create(Locale locale) {
        return new BuiltinFormulaLibrary(locale);
    }
}
