/*
 * Turns a field's current value in a VariableContext into display text according to its type code.
 * It reuses the FormatConverter formatters that DataField uses when reading values. For
 * option-based types it returns the name of the first option whose value matches the stored
 * number, or null when none matches.
 */
package com.renrolin.cdscript.eval;

import com.renrolin.cdscript.ModelSpec;
import com.renrolin.cdscript.error.types.ExpressionException;
import com.renrolin.common.StringUtils;
import com.renrolin.formula4j.Formula;

import java.util.Locale;

public class ValueFormatter extends BaseField {
	public ValueFormatter(Locale locale, ModelSpec scriptConfig, String name) {
		super(locale, scriptConfig, name);
	}

	public String formatValue(VariableContext context) {
		double num = context.getCurrentValue(this.name);
		String formattedString = null;
		if (this.fieldType == -1) {
			formattedString = StringUtils.formatNumber(num);
		} else if (this.fieldType == 0) {
			// Type 0 is rounded before formatting, so 2.6 becomes 3.
			formattedString = StringUtils.formatNumber(StringUtils.round(num));
		} else if (this.fieldType == 1) {
			formattedString = StringUtils.formatNumber(num);
		} else if (this.fieldType == 2) {
			formattedString = StringUtils.formatNumber(num);
		} else if (this.fieldType == 3) {
			formattedString = FormatConverter.forLocale(this.locale).formatTime(num);
		} else if (this.fieldType == 4) {
			formattedString = FormatConverter.forLocale(this.locale).formatDate(num);
		} else if (this.fieldType == 5) {
			formattedString = FormatConverter.forLocale(this.locale).formatDateTime(num);
		} else if (this.fieldType == 6) {
			formattedString = FormatConverter.forLocale(this.locale).formatGeo(num);
		} else if (this.fieldType == 7) {
			// Mirrors DataField.storeValue: with model spec type 0 the value is a stored hash;
			// otherwise the raw string is read back by name.
			if (this.scriptConfig.getType() == 0) {
				formattedString = FormatConverter.forLocale(this.locale).formatHash(num);
			} else {
				formattedString = context.getStringValue(this.name);
			}
		} else {
			// Options are tried in order and the first match wins. A Number must equal the value
			// exactly, a Formula is evaluated with the context's variables, and a Condition only
			// needs to hold. Formula and Condition options are skipped unless all their names are
			// present, and any other kind of option value throws.
			for (int i = 0; i < this.options.length; i++) {
				VariableBinding option = this.options[i];
				Object obj = option.getValue();
				if (obj instanceof Number) {
					Number number = (Number) obj;
					if (number.doubleValue() == num) {
						formattedString = option.getName();
						break;
					}
				} else if (obj instanceof Formula) {
					if (context.hasAllKeys(option.getNames())) {
						Formula formula = (Formula) obj;
						formula.setVariables(context.toPlainMap());
						if (formula.evaluate() == num) {
							formattedString = option.getName();
							break;
						}
					}
				} else if (obj instanceof Condition) {
					if (context.hasAllKeys(option.getNames())) {
						Condition condition = (Condition) obj;
						if (condition.evaluate(context)) {
							formattedString = option.getName();
							break;
						}
					}
				} else {
					throw new ExpressionException();
				}
			}
		}
		return formattedString;
	}
}
