/*
 * Plain holder for one configured field: its name, title, placeholder, input DataFields,
 * ValueFormatters, validator, ValidationChecker, SummaryBuilder, required and read-only flags, and
 * aliases. Every setter stores the reference it is given and every getter returns it, so arrays
 * are shared with the caller rather than copied.
 */
package com.renrolin.cdscript.eval;

public class FieldConfig {
	private String name = null;
	private String title = null;
	private String placeholder = null;
	/**
	 * Stays null until set, so anyone reading inputs, formatters, validator, checker or summary
	 * must allow for null when nothing was configured.
	 */
	private DataField[] inputs = null;
	private ValueFormatter[] formatters = null;
	private ConditionRegistry validator = null;
	private ValidationChecker checker = null;
	private SummaryBuilder summary = null;
	/**
	 * Both flags default to false until their setters are called.
	 */
	private boolean required = false;
	private boolean readOnly = false;
	private String[] aliases = null;

	public String getName() {
		return this.name;
	}

	public void setValidator(ConditionRegistry validator) {
		this.validator = validator;
	}

	public void setSummary(SummaryBuilder summary) {
		this.summary = summary;
	}

	public void setChecker(ValidationChecker checker) {
		this.checker = checker;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setInputs(DataField[] inputs) {
		this.inputs = inputs;
	}

	public void setFormatters(ValueFormatter[] formatters) {
		this.formatters = formatters;
	}

	public void setAliases(String[] aliases) {
		this.aliases = aliases;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setReadOnly(boolean ro) {
		this.readOnly = ro;
	}

	public String getPlaceholder() {
		return this.placeholder;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public DataField[] getInputs() {
		return this.inputs;
	}

	public ValueFormatter[] getFormatters() {
		return this.formatters;
	}

	public ConditionRegistry getValidator() {
		return this.validator;
	}

	public ValidationChecker getChecker() {
		return this.checker;
	}

	public SummaryBuilder getSummary() {
		return this.summary;
	}

	public boolean isRequired() {
		return this.required;
	}

	public boolean isReadOnly() {
		return this.readOnly;
	}

	public String[] getAliases() {
		return this.aliases;
	}
}
