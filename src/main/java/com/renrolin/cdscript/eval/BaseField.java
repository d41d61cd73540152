/*
 * Holds the settings shared by both field kinds: locale, model spec, name, display label, hint, a
 * field type code and an option list. Subclasses branch on the type code and read the options when
 * they convert or format values. Every setter stores the reference it is given, and every getter
 * returns that same reference.
 */
package com.renrolin.cdscript.eval;

import com.renrolin.cdscript.ModelSpec;
import com.renrolin.cdscript.error.types.ExpressionException;

import java.util.Locale;

public abstract class BaseField {
	protected Locale locale = null;
	protected ModelSpec scriptConfig = null;
	protected String name = null;
	protected String label = null;
	protected String hint = null;
	protected int fieldType = -1;
	protected VariableBinding[] options = null;

	public BaseField(Locale locale, ModelSpec scriptConfig, String name) {
		this.locale = locale;
		this.scriptConfig = scriptConfig;
		this.name = name;
	}

	public void setFieldType(int fieldType) {
		// Only codes -1 through 8 are accepted. -1 is also the initial value, and the subclasses
		// shown treat it as a floating-point number.
		if (fieldType < -1 || fieldType > 8) {
			throw new ExpressionException();
		}
		this.fieldType = fieldType;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setOptions(VariableBinding[] options) {
		this.options = options;
	}

	public String getName() {
		return this.name;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getLabel() {
		return this.label;
	}

	public String getHint() {
		return this.hint;
	}

	public int getFieldType() {
		return this.fieldType;
	}

	public VariableBinding[] getOptions() {
		return this.options;
	}
}
