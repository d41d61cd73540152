/*
 * Sorts a line of input into an InputResult kind. Blank input is 4. Input with assignment or block
 * symbols, or a formula with variables or unknown identifiers, is 1. Constant formulas, known
 * constants and numbers are 0. A lone known name is 3, and any other lone word is 2. Full-width
 * symbols are folded to ASCII first. The singleton also evaluates formulas and runs script
 * programs, and it loads the locale's name sets from FormulaNames only when first needed.
 */
package com.renrolin.android.storage;

import com.renrolin.android.util.AppConstants;
import com.renrolin.cdscript.AttributeCollector;
import com.renrolin.cdscript.BindingCollector;
import com.renrolin.cdscript.ScriptContext;
import com.renrolin.cdscript.ScriptProgram;
import com.renrolin.cdscript.eval.FieldConfig;
import com.renrolin.cdscript.form.ConditionRuleHandler;
import com.renrolin.cdscript.html.FormHtmlRenderer;
import com.renrolin.common.RegexEngine;
import com.renrolin.common.RegexMatch;
import com.renrolin.common.RegexPattern;
import com.renrolin.common.StringUtils;
import com.renrolin.formula4j.Formula;
import com.renrolin.formula4j.FormulaEngine;
import com.renrolin.formula4j.FormulaNames;
import com.renrolin.formula4j.error.FormulaException;

import java.util.Set;

public class InputClassifier {

	/**
	 * Each row pairs an ASCII symbol with its full-width form; normalizeFullWidth replaces the
	 * later column with the first.
	 */
	private static final char[][] fullWidthMap = new char[][]{
		{' ', '\u3000'},
		{',', '，'},
		{'(', '（'},
		{')', '）'},
		{'+', '＋'},
		{'-', '－'},
		{'*', '×'},
		{'/', '÷'},
		{'%', '％'},
		{'!', '！'},
		{'=', '＝'},
		{';', '；'},
	};
	/**
	 * Any '=', ';', '{' or '}' makes the input kind 1.
	 */
	private static final RegexPattern assignmentPattern = RegexEngine.getInstance().
		compile("=|;|\\{|\\}");
	private static final RegexPattern operatorPattern = RegexEngine.getInstance().
		compile("\\^|\\+|\\*|/|-|%|!|\\(|\\)");
	private static final RegexPattern identifierPattern = RegexEngine.getInstance().
		compile("[a-zA-Z_][a-zA-Z_0-9]*");
	private static InputClassifier instance = null;

	/**
	 * Both name sets are filled on first use and then reused.
	 */
	private Set knownNames = null;
	private Set constantNames = null;
	private boolean scriptUsed = false;

	private InputClassifier() {

	}

	public static synchronized InputClassifier getInstance() {

		if (instance == null) {
			instance = new InputClassifier();
		}
		return instance;
	}

	private Set getKnownNames() {

		if (knownNames == null) {
			FormulaEngine engine = FormulaEngine.getInstance(AppConstants.locale);
			knownNames = FormulaNames.getInstance(engine).getAllNames();
		}
		return knownNames;
	}

	private Set getConstantNames() {

		if (constantNames == null) {
			FormulaEngine engine = FormulaEngine.getInstance(AppConstants.locale);
			constantNames = FormulaNames.getInstance(engine).getConstantNames();
		}
		return constantNames;
	}

	private String normalizeFullWidth(String input) {

		StringBuffer buffer = null;
		int len = input.length();
		// For every row, each column after the first is searched across the whole input. The
		// buffer is created only on the first hit, so input with no full-width symbol comes back
		// as the same object; "1＋2" becomes "1+2".
		for (int i = 0; i < fullWidthMap.length; i++) {
			for (int j = (fullWidthMap[i].length - 1); j > 0; j--) {
				char ch = fullWidthMap[i][j];
				for (int n = 0; n < len; n++) {
					if (input.charAt(n) == ch) {
						if (buffer == null) {
							buffer = new StringBuffer(len);
							buffer.append(input);
						}
						buffer.setCharAt(n, fullWidthMap[i][0]);
					}
				}
			}
		}
		return (buffer != null) ? buffer.toString() : input;
	}

	public InputResult classify(String input) {

		InputResult result = null;
		// Null, empty and whitespace-only input all give kind 4 with the original text.
		if (StringUtils.isEmpty(input) || input.trim().length() == 0) {
			result = new InputResult(4, input);
			return result;
		}
		String sentence = normalizeFullWidth(input);
		RegexEngine engine = RegexEngine.getInstance();
		// This check comes before the operator check, so "x=1+2" is kind 1 without ever being
		// parsed as a formula.
		if (engine.contains(sentence, assignmentPattern)) {
			result = new InputResult(1, sentence);
		} else if (engine.contains(sentence, operatorPattern)) {
			try {
				Formula f = Formula.create(FormulaEngine.getInstance(AppConstants.locale),
					sentence);
				// When the input parses, a formula without variables such as "1+2" is kind 0, and
				// one with variables is kind 1.
				if (f.hasVariables()) {
					result = new InputResult(1, sentence);
				} else {
					result = new InputResult(0, sentence);
				}
			} catch (FormulaException e) {
				// an identifier that is not a known name makes the input a script
				RegexMatch m = engine.match(identifierPattern, sentence);
				boolean hasUnknownName = false;
				// When parsing fails, identifiers are scanned until the first one that is not a
				// known name. A failed parse that contains only known names still gives kind 0.
				while (engine.findNext(m)) {
					String identifier = sentence.substring(engine.start(m), engine.end(m));
					if (!getKnownNames().contains(identifier)) {
						hasUnknownName = true;
						break;
					}
				}
				result = (hasUnknownName) ? new InputResult(1, sentence) : new InputResult(0, sentence);
			}
		} else {
			// With neither operators nor assignment symbols, the original input is trimmed.
			// Constants and numbers keep the untrimmed text, so " 3.5 " gives kind 0 with " 3.5 ",
			// while names return the trimmed text.
			String trimmed = input.trim();
			if (getConstantNames().contains(trimmed)) {
				result = new InputResult(0, input);
			} else {
				try {
					// Double.parseDouble also accepts forms such as "1e3", which then count as
					// kind 0.
					Double.parseDouble(trimmed);
					result = new InputResult(0, input);
				} catch (NumberFormatException ex) {
					result = (getKnownNames().contains(trimmed)) ? new InputResult(
						3, trimmed) : new InputResult(2, trimmed);
				}
			}
		}
		return result;
	}

	public boolean hasDisplayText(BindingCollector collector) {

		// True only when a secondary reference exists and it has a non-empty name or title.
		FieldConfig item = collector.getSecondaryRef();
		return (item != null && (StringUtils.isNotEmpty(item.getName()) || StringUtils.isNotEmpty(item.getTitle())));
	}

	public String evaluate(String input) {

		// Errors from Formula.create or from evaluate are not caught here and reach the caller.
		Formula formula = Formula.create(FormulaEngine.getInstance(AppConstants.locale), input);
		return StringUtils.toDisplayString(formula.evaluate());
	}

	/**
	 * Same as evaluateScript but renders with ConditionRuleHandler. Both return the program first,
	 * then the BindingCollector of the rendering or the AttributeCollector of the evaluation.
	 */
	public Object[] evaluateScriptFlagged(String input) {

		ScriptContext context = ScriptContext.forLocale(AppConstants.locale);
		if (!scriptUsed) {
			scriptUsed = true;
		}
		ScriptProgram program = new ScriptProgram(context, input);
		BindingCollector collector = program.render((ConditionRuleHandler.getInstance()));
		return new Object[]{program, collector};
	}

	public Object[] evaluateScript(String input) {

		ScriptContext context = ScriptContext.forLocale(AppConstants.locale);
		ScriptProgram program = new ScriptProgram(context, input);
		AttributeCollector attributes = program.evaluate((FormHtmlRenderer.getInstance()));
		return new Object[]{program, attributes};
	}
}
