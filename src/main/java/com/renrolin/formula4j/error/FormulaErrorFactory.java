/*
 * Builds localized formula exceptions. Each newError method fetches the message text for a key
 * from FormulaRes in this object's locale and fills in any arguments, then createError prefixes
 * the key and picks the exception subclass from an integer kind. getInstance looks the object up
 * per locale through a shared LocaleCache. formatPointer and formatPointerRange draw a formula
 * with a caret line under a column span, and shorten long formulas with ellipses.
 */
package com.renrolin.formula4j.error;

import com.renrolin.common.locale.LocaleCache;
import com.renrolin.common.locale.LocaleFactory;
import com.renrolin.formula4j.res.FormulaRes;

import java.util.Locale;

/**
 * Error object factory for runtime error.
 */
public class FormulaErrorFactory {
	private final static LocaleCache instances = new LocaleCache();
	private final static LocaleFactory factory = new FormulaErrorFactoryProvider();
	private Locale locale = null;

	FormulaErrorFactory(Locale locale) {
		this.locale = locale;
	}

	public static synchronized FormulaErrorFactory getInstance(Locale locale) {
		return (FormulaErrorFactory) instances.get(locale, factory);
	}

	/**
	 * The message becomes "key: text", so key FE10016 with text T gives "FE10016: T". Kinds 0 to 3
	 * pick the type, name, syntax and evaluation exceptions, and any other kind gives the base
	 * FormulaException.
	 */
	private FormulaException createError(int type, String key, String text) {
		String msg = key + ": " + text;
		FormulaException error;

		// The error kind selects the exception subclass.
		switch (type) {
			case 0:
				error = new FormulaTypeException(key, msg);
				break;
			case 1:
				error = new FormulaNameException(key, msg);
				break;
			case 2:
				error = new FormulaSyntaxException(key, msg);
				break;
			case 3:
				error = new FormulaEvaluationException(key, msg);
				break;
			default:
				error = new FormulaException(key, msg);
				break;
		}

		return error;
	}

	public FormulaException newError(int type, String key) {
		String text = FormulaRes.getInstance(locale).getString(key);

		return createError(type, key, text);
	}

	public FormulaException newErrorWithArg(int type, String key, String arg) {
		String text = FormulaRes.getInstance(locale).
				getStringWithArg(key, arg);

		return createError(type, key, text);
	}

	public FormulaException newErrorWithArgs(int type, String key, String arg1, String arg2) {
		String text = FormulaRes.getInstance(locale).
				getStringWithTwoArgs(key, arg1, arg2);

		return createError(type, key, text);
	}

	public FormulaException newErrorWithArray(int type, String key, String[] args) {
		String text = FormulaRes.getInstance(locale).
				getStringWithArray(key, args);

		return createError(type, key, text);
	}

	public String formatPointer(String formula, int column) {
		return formatPointerRange(formula, column, column + 1);
	}

	/**
	 * Keeps about 16 characters on each side of the span, after turning each whitespace character
	 * into a space. For example, left 20 and right 21 drop the first 8 characters in favour of
	 * "... " and move the span to 16..17. The result is a newline, the formula and a newline, then
	 * left spaces, right minus left carets and a final newline.
	 */
	public String formatPointerRange(String formula, int left, int right) {
		int length = 16;

		formula = formula.replaceAll("\\s", " ");
		if (left > length) {
			int offset = left - length;

			formula = "..." + " " + formula.substring(offset + 4);
			left -= offset;
			right -= offset;
		}
		if (formula.length() - right > length) {
			formula = formula.substring(0, right + length - 4) + " ...";
		}

		StringBuffer buffer = new StringBuffer();

		buffer.append('\n');
		buffer.append(formula);
		buffer.append('\n');

		for (int i = 0; i < left; ++i) {
			buffer.append(' ');
		}

		int range = right - left;

		for (int i = 0; i < range; ++i) {
			buffer.append('^');
		}
		buffer.append('\n');

		return buffer.toString();
	}
}
