/*
 * Builds the fixed table of script options keyed by name and hands it out through a synchronized,
 * lazily created singleton. The private constructor fills the map through registerDefaults, so the
 * table is complete before getInstance first returns and the registry adds no entries later.
 * Non-global options ("option", "validate", "summary") store flags, limits, value lists and
 * defaults per setting name; global options ("input", "default", "output", "view", "action") store
 * them under the null key, which ScriptOption reads whatever name is asked for.
 */
package com.renrolin.cdscript;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionRegistry {

	private static OptionRegistry	instance		= null;

	/**
	 * Raw map from option name to ScriptOption; a lookup of an unregistered name returns null,
	 * which callers such as ModelOptionVisitor test for.
	 */
	private Map						optionsByName	= new HashMap();

	private OptionRegistry() {
		this.registerDefaults();
	}

	/**
	 * Returns the shared registry of script options.
	 */
	public static synchronized OptionRegistry getInstance() {
		// Because the method is synchronized, concurrent first calls still build a single
		// instance.
		if (OptionRegistry.instance == null)
			OptionRegistry.instance = new OptionRegistry();

		return OptionRegistry.instance;
	}

	private void register(ScriptOption option) {
		// A second option with the same name would replace the first, since put overwrites.
		this.optionsByName.put(option.getName(), option);
	}

	private void registerDefaults() {
		ScriptOption option;
		List vals;
		String[] sarr;

		/* setup option "option" */
		option = new ScriptOption();

		option.setName("option");
		option.setGlobal(false);
		option.setArgs(null);

		// title
		option.setFlags("title", 4);
		option.setLimit("title", 1);

		// usage
		option.setFlags("usage", 4);
		option.setLimit("usage", 1);

		// comment
		option.setFlags("comment", 4);
		option.setLimit("comment", 1);

		// footnote
		option.setFlags("footnote", 4);
		option.setLimit("footnote", 1);

		// showAnonymityFormula
		option.setFlags("showAnonymityFormula", 2);
		option.setValues("showAnonymityFormula", new String[] { "true", "false" });
		option.setDefault("showAnonymityFormula", "true");

		// summaryUnique
		option.setFlags("summaryUnique", 2);
		option.setValues("summaryUnique", new String[] { "true", "false" });
		option.setDefault("summaryUnique", "true");

		// summaryPosition
		option.setFlags("summaryPosition", 2);
		option.setValues("summaryPosition", new String[] { "top", "bottom" });
		option.setDefault("summaryPosition", "bottom");

		// model
		option.setFlags("model", 4);
		option.setLimit("model", 1);
		// ModelOptionVisitor.parseModel falls back to this value when a script gives no model; it
		// parses to type 0.
		option.setDefault("model", "script");

		// hideButtonBar
		option.setFlags("hideButtonBar", 2);
		option.setValues("hideButtonBar", new String[] { "true", "false" });
		option.setDefault("hideButtonBar", "false");

		// actionInitClickOK
		option.setFlags("actionInitClickOK", 2);
		option.setValues("actionInitClickOK", new String[] { "true", "false" });
		option.setDefault("actionInitClickOK", "false");

		// actionInitHideInput
		option.setFlags("actionInitHideInput", 4);
		option.setLimit("actionInitHideInput", 1);

		// register option "option"
		this.register(option);

		/* setup option "validate" */
		option = new ScriptOption();

		option.setName("validate");
		option.setGlobal(false);
		option.setArgs(new String[] { "alert" });

		option.setFlags("alert", 8);

		this.register(option);

		/* setup option "summary" */
		option = new ScriptOption();

		option.setName("summary");
		option.setGlobal(false);
		// The single string keeps its bar as written; setArgs stores the array without splitting
		// it.
		option.setArgs(new String[] { "content|text" });

		// hasFlag tests bits with AND, so a value of 10 answers true for both 2 and 8.
		option.setFlags("content", 10);
		option.setValues("content", new String[] { "remote" });

		option.setFlags("text", 10);
		option.setValues("text", new String[] { "remote" });

		this.register(option);

		/* setup global options */

		/* input option */
		option = new ScriptOption();

		option.setName("input");
		option.setGlobal(true);
		option.setMultiple(false);
		option.setArgs(null);

		// The null key makes these settings apply to every name, because ScriptOption reads null
		// for a global option; the limit of 2 caps the values read at two.
		option.setFlags(null, 4);
		option.setLimit(null, 2);

		this.register(option);

		/* default option */
		option = new ScriptOption();

		option.setName("default");
		option.setGlobal(true);
		option.setMultiple(true);
		option.setArgs(null);

		option.setFlags(null, 5);
		option.setLimit(null, 1);

		this.register(option);

		/* setup "output" option */
		option = new ScriptOption();

		option.setName("output");
		option.setGlobal(true);
		option.setMultiple(false);
		option.setArgs(null);

		option.setFlags(null, 6);
		// hasValue compares without case, so "HIDDEN" also matches this list.
		option.setValues(null, new String[] { "hidden", "hide" });
		option.setLimit(null, 2);

		this.register(option);

		/* setup "view" option */
		option = new ScriptOption();

		option.setName("view");
		option.setGlobal(true);
		option.setMultiple(false);
		option.setArgs(null);

		option.setFlags(null, 14);

		vals = new ArrayList();
		vals.add("Integer");
		vals.add("Number");
		vals.add("Float");
		vals.add("Time");
		vals.add("Date");
		vals.add("DateTime");
		vals.add("String");

		// Copying the list into a sized array gives the String[] that setValues takes, keeping
		// order, so Integer stays first.
		sarr = new String[vals.size()];
		vals.toArray(sarr);

		option.setValues(null, sarr);

		// getDefault on a global option ignores its argument, so any setting name gets Number
		// back.
		option.setDefault(null, "Number");

		this.register(option);

		/* setup "action" option */
		option = new ScriptOption();

		option.setName("action");
		option.setGlobal(true);
		option.setMultiple(true);
		option.setArgs(null);

		option.setFlags(null, 8);

		this.register(option);
	}

	public ScriptOption getOption(String oName) {
		// Returns null for a name that was never registered.
		return (ScriptOption) this.optionsByName.get(oName);
	}

}
