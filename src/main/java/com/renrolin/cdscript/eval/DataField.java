/*
 * Represents one input field whose value comes from a literal, a formula or an HTTP lookup, as
 * chosen by setValue; its type code decides how text is parsed and displayed. readValue delivers
 * display text through a ValueCallback, either at once or later from LookupCallback or
 * ListLookupCallback after an asynchronous request. applyInput takes the text a user supplied and,
 * through storeValue, defines a typed value in the VariableContext under the field name. The
 * ErrorState is shared with those callbacks, which update it when a lookup reports failure, and
 * storeValue reads it to decide whether a missing value is an error.
 */
package com.renrolin.cdscript.eval;

import com.renrolin.cdscript.HttpRequestSpec;
import com.renrolin.cdscript.ModelSpec;
import com.renrolin.cdscript.config.ScriptGlobalConfig;
import com.renrolin.cdscript.error.types.ExpressionException;
import com.renrolin.cdscript.error.types.LexicalException;
import com.renrolin.cdscript.error.types.ParseStateException;
import com.renrolin.cdscript.res.ScriptRes;
import com.renrolin.common.StringUtils;
import com.renrolin.formula4j.Formula;

import java.util.Locale;
import java.util.Map;

public class DataField extends BaseField {
	private int valueType = -1;
	private Object value = null;
	/**
	 * Package-visible so that the lookup callbacks can record failed responses into it through
	 * their owner reference.
	 */
	ErrorState context = null;

	public DataField(Locale locale, ModelSpec scriptConfig, String name, ErrorState context) {
		super(locale, scriptConfig, name);
		this.context = context;
	}

	/**
	 * Converts plainValue according to fieldType and defines the result under this.name. Numeric
	 * types become Double or Long, and time, date, date-time and geo text becomes a Long through
	 * the locale's FormatConverter.
	 */
	private void storeValue(VariableContext context, boolean valueExistFlag, String plainValue) {
		// A missing value raises CS67 only when no earlier error is recorded; otherwise the method
		// returns without defining anything.
		if (!valueExistFlag) {
			if (!this.context.hasError()) {
				throw new ParseStateException(ScriptRes.getInstance(this.locale).getString("CS67"));
			}
		} else if (this.fieldType == -1) {
			context.defineValue(this.name, new Double(FormatConverter.forLocale(this.locale).parseDouble(plainValue)));
		} else if (this.fieldType == 0) {
			context.defineValue(this.name,
					new Long(FormatConverter.forLocale(this.locale).parseInteger(plainValue)));
		} else if (this.fieldType == 1) {
			context.defineValue(this.name, new Double(FormatConverter.forLocale(this.locale).parseDouble(plainValue)));
		} else if (this.fieldType == 2) {
			context.defineValue(this.name,
					new Double(FormatConverter.forLocale(this.locale).parseDecimal(plainValue)));
		} else if (this.fieldType == 3) {
			context.defineValue(this.name, new Long(FormatConverter.forLocale(this.locale).parseTime(plainValue)));
		} else if (this.fieldType == 4) {
			context.defineValue(this.name, new Long(FormatConverter.forLocale(this.locale).parseDate(plainValue)));
		} else if (this.fieldType == 5) {
			context.defineValue(this.name,
					new Long(FormatConverter.forLocale(this.locale).parseDateTime(plainValue)));
		} else if (this.fieldType == 6) {
			context.defineValue(this.name, new Long(FormatConverter.forLocale(this.locale).parseGeo(plainValue)));
		} else if (this.fieldType == 7) {
			// With model spec type 0 the text is stored as a Long hash. Any other spec type stores
			// the raw string, which ValueFormatter later reads back with getStringValue.
			if (this.scriptConfig.getType() == 0) {
				context.defineValue(this.name, new Long(FormatConverter.forLocale(this.locale).hash(plainValue)));
			} else {
				context.defineValue(this.name, plainValue);
			}
		} else {
			// The remaining codes treat plainValue as an index into options. A null option list,
			// non-integer text, or an index outside 0..length-1 each raise the CS70 lexical error.
			// For example, with three options, "2" selects the last one and "3" fails.
			boolean foundFlag = (this.options == null);
			int index = -1;
			if (!foundFlag) {
				try {
					index = Integer.parseInt(plainValue);
				} catch (NumberFormatException nfe) {
					foundFlag = true;
				}
			}
			if (!foundFlag && (index < 0 || index >= this.options.length)) {
				foundFlag = true;
			}
			if (foundFlag) {
				throw new LexicalException(ScriptRes.getInstance(this.locale).getString("CS70"));
			}
			Object obj = this.options[index].getValue();
			// A numeric option value is stored as it is, and a Formula option is evaluated now and
			// stored as a Double. Any other kind of value is rejected.
			if (obj instanceof Number) {
				Number num = (Number) obj;
				context.defineValue(this.name, num);
			} else if (obj instanceof Formula) {
				Formula exp = (Formula) obj;
				context.defineValue(this.name, new Double(exp.evaluate()));
			} else {
				throw new ExpressionException();
			}
		}
	}

	public int getValueType() {
		return this.valueType;
	}

	/**
	 * Checks that the value object matches the source kind before storing either one. Kinds 0 and
	 * 1 need a String, kind 2 a Formula, and kinds 3 and 4 an HttpRequestSpec; kind 4 is also
	 * allowed only on a field of type 8. Any other kind code throws and leaves the previous source
	 * unchanged.
	 */
	public void setValue(int valueType, Object value) {
		if (valueType == 0) {
			if (!(value instanceof String)) {
				throw new ExpressionException();
			}
		} else if (valueType == 1) {
			if (!(value instanceof String)) {
				throw new ExpressionException();
			}
		} else if (valueType == 2) {
			if (!(value instanceof Formula)) {
				throw new ExpressionException();
			}
		} else if (valueType == 3) {
			if (!(value instanceof HttpRequestSpec)) {
				throw new ExpressionException();
			}
		} else if (valueType == 4) {
			if (this.fieldType != 8) {
				throw new ExpressionException();
			}
			if (!(value instanceof HttpRequestSpec)) {
				throw new ExpressionException();
			}
		} else {
			throw new ExpressionException();
		}
		this.valueType = valueType;
		this.value = value;
	}

	/**
	 * Reports the field's current display text to callback. Default, literal, string and formula
	 * sources answer synchronously, while an HTTP source answers later from its response handler.
	 * triggerVarName and additionalParams affect only the HTTP case.
	 */
	public void readValue(VariableContext context, String triggerVarName, ValueCallback callback, Map additionalParams) {
		// No source has been set, so each type gets fixed default text, such as "1970-01-01" for
		// type 4.
		if (this.valueType == -1) {
			if (this.fieldType == -1) {
				callback.accept(true, "0.0");
			} else if (this.fieldType == 0) {
				callback.accept(true, "0");
			} else if (this.fieldType == 1) {
				callback.accept(true, "0.0");
			} else if (this.fieldType == 2) {
				callback.accept(true, "0.0");
			} else if (this.fieldType == 3) {
				callback.accept(true, "00:00:00");
			} else if (this.fieldType == 4) {
				callback.accept(true, "1970-01-01");
			} else if (this.fieldType == 5) {
				callback.accept(true, "1970-01-01 00:00:00");
			} else if (this.fieldType == 6) {
				callback.accept(true, "(0.00000N,0.00000E)");
			} else if (this.fieldType == 7) {
				callback.accept(true, "");
			} else {
				callback.accept(true, "0");
			}
		} else if (this.valueType == 0) {
			// The literal is parsed as a number up front, even for types that pass it through
			// unchanged, so text that is not a number throws NumberFormatException whatever the
			// type.
			String literal = (String) this.value;
			double num = Double.parseDouble(literal);
			if (this.fieldType == -1) {
				callback.accept(true, literal);
			} else if (this.fieldType == 0) {
				callback.accept(true, literal);
			} else if (this.fieldType == 1) {
				callback.accept(true, literal);
			} else if (this.fieldType == 2) {
				callback.accept(true, literal);
			} else if (this.fieldType == 3) {
				callback.accept(true, FormatConverter.forLocale(this.locale).formatTime(num));
			} else if (this.fieldType == 4) {
				callback.accept(true, FormatConverter.forLocale(this.locale).formatDate(num));
			} else if (this.fieldType == 5) {
				callback.accept(true, FormatConverter.forLocale(this.locale).formatDateTime(num));
			} else if (this.fieldType == 6) {
				callback.accept(true, FormatConverter.forLocale(this.locale).formatGeo(num));
			} else if (this.fieldType == 7) {
				callback.accept(true, FormatConverter.forLocale(this.locale).formatHash(num));
			} else {
				callback.accept(true, literal);
			}
		} else if (this.valueType == 1) {
			// Kind 1 passes the stored string through without looking at the field type.
			String apiEndpoint = (String) this.value;
			callback.accept(true, apiEndpoint);
		} else if (this.valueType == 2) {
			// The formula is evaluated on every read. Numeric types print the result with
			// numberToString, and the other types use the same formatters as literals.
			Formula formula = (Formula) this.value;
			double result = formula.evaluate();
			if (this.fieldType == -1) {
				callback.accept(true, StringUtils.numberToString(result));
			} else if (this.fieldType == 0) {
				callback.accept(true, StringUtils.numberToString(result));
			} else if (this.fieldType == 1) {
				callback.accept(true, StringUtils.numberToString(result));
			} else if (this.fieldType == 2) {
				callback.accept(true, StringUtils.numberToString(result));
			} else if (this.fieldType == 3) {
				callback.accept(true, FormatConverter.forLocale(this.locale).formatTime(result));
			} else if (this.fieldType == 4) {
				callback.accept(true, FormatConverter.forLocale(this.locale).formatDate(result));
			} else if (this.fieldType == 5) {
				callback.accept(true, FormatConverter.forLocale(this.locale).formatDateTime(result));
			} else if (this.fieldType == 6) {
				callback.accept(true, FormatConverter.forLocale(this.locale).formatGeo(result));
			} else if (this.fieldType == 7) {
				callback.accept(true, FormatConverter.forLocale(this.locale).formatHash(result));
			} else {
				callback.accept(true, StringUtils.numberToString(result));
			}
		} else {
			// Only kinds 3 and 4 reach this branch, because setValue rejects every other kind
			// code.
			HttpRequestSpec spec = (HttpRequestSpec) this.value;

			// Builds the query from the context's parameters, then appends the trigger variable
			// when one is given, the field name, and a request-origin marker. For example, context
			// query "a=1", trigger "x" and name "f" give
			// "a=1&nk_trigger_var=x&nk_input_var=f&nk_request_from=c". With no context and no
			// trigger, the query starts at nk_input_var.
			String queryParams = (context == null) ? null : context.toQueryString();
			if (StringUtils.isNotEmpty(triggerVarName)) {
				if (StringUtils.isEmpty(queryParams)) {
					queryParams = "nk_trigger_var=" + triggerVarName;
				} else {
					queryParams = queryParams + "&nk_trigger_var=" + triggerVarName;
				}
			}
			if (StringUtils.isEmpty(queryParams)) {
				queryParams = "nk_input_var=" + this.name;
			} else {
				queryParams = queryParams + "&nk_input_var=" + this.name;
			}
			queryParams = queryParams + "&nk_request_from=c";

			// 3: 単一値の取得, 4: 選択肢リストの取得
			if (this.valueType == 3) {
				com.renrolin.common.HttpRequest.createWithTimeout(ScriptGlobalConfig.getInstance(this.locale).getHttpRequestTimeoutMs()).fetchAsyncCached(spec
						.getUrl(), queryParams, spec.isPost(), new LookupCallback(this, callback),
						additionalParams);
			} else {
				com.renrolin.common.HttpRequest.createWithTimeout(ScriptGlobalConfig.getInstance(this.locale).getHttpRequestTimeoutMs()).fetchAsyncCached(spec
						.getUrl(), queryParams, spec.isPost(), new ListLookupCallback(this, callback),
						additionalParams);
			}
		}
	}

	/**
	 * Any ParseStateException from storeValue is rethrown with the CS61 message placed in front of
	 * the original message. CS61 is built from the label, or from the field name when the label is
	 * null. Other exceptions pass through unchanged.
	 */
	public void applyInput(VariableContext context, boolean valueExistFlag, String plainValue) {
		try {
			storeValue(context, valueExistFlag, plainValue);
		} catch (ParseStateException ex) {
			String msg = (this.label == null)
					? ScriptRes.getInstance(this.locale).getStringWithArg("CS61", this.name)
					: ScriptRes.getInstance(this.locale).getStringWithArg("CS61", this.label);
			msg = msg + ex.getMessage();
			throw new ParseStateException(msg);
		}
	}
}
