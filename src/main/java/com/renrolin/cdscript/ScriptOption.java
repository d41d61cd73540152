/*
 * Describes one script option: its name, whether it is global or may repeat, its args, and
 * per-setting maps of flag bits, allowed values, value-count limits and defaults. For a global
 * option getFlags, getLimit, getValues and getDefault ignore the setting name and read the null
 * key, so one entry covers every name; a non-global option looks up the given name. Missing
 * entries give -1 for flags, Integer.MAX_VALUE for limits and null for values and defaults.
 */
package com.renrolin.cdscript;

import java.util.HashMap;
import java.util.Map;

public class ScriptOption {

	protected String				name		= null;
	protected boolean				global		= false;
	protected boolean				multiple	= false;
	protected String[]				args		= null;
	protected Map					flags		= new HashMap();
	protected Map					valueLists	= new HashMap();
	protected Map					limits		= new HashMap();
	protected Map					defaults	= new HashMap();

	public ScriptOption() {

	}

	/**
	 * Returns the current name of this option.
	 * 
	 * @return The option's current name.
	 */

	public String getName() {

		return this.name;

	}

	public String getDefault(String optName) {

		return this.global ? (String) this.defaults.get(null) : (String) this.defaults.get(optName);

	}

	public void setDefault(String optName, String defaultVal) {

		this.defaults.put(optName, defaultVal);

	}

	public void setValues(String optName, String[] values) {

		this.valueLists.put(optName, values);

	}

	public void setLimit(String optName, int count) {

		this.limits.put(optName, new Integer(count));

	}

	public void setGlobal(boolean global) {

		this.global = global;

	}

	public void setArgs(String args[]) {

		this.args = args;

	}

	public int getLimit(String optName) {

		Integer limit = this.global ? (Integer) this.limits.get(null) : (Integer) this.limits.get(optName);

		return limit == null ? Integer.MAX_VALUE : limit.intValue();

	}

	public void setMultiple(boolean multiple) {

		this.multiple = multiple;

	}

	public boolean hasFlag(String optName, int flag) {

		// A missing entry gives flags of -1, with all bits set, so this is true for any flag on an
		// unknown setting; ModelOptionVisitor checks hasFlagsFor before descending into non-global
		// options.
		return (this.getFlags(optName) & flag) != 0;

	}

	public boolean hasValue(String oName, String value) {

		boolean found = false;

		String[] list = this.getValues(oName);
		int len = list == null ? 0 : list.length;
		int i;

		for (i = 0; i < len; i++) {

			// Matching ignores case, so "TRUE" is found in {"true", "false"}; a setting with no
			// list yields false.
			if (list[i].equalsIgnoreCase(value)) {

				found = true;
				break;

			}

		}

		return found;

	}

	public String[] getArgs() {

		return this.args;

	}

	public int getFlags(String optName) {

		Integer flags = this.global ? (Integer) this.flags.get(null) : (Integer) this.flags.get(optName);

		return flags == null ? -1 : flags.intValue();

	}

	public void setFlags(String optName, int flags) {

		this.flags.put(optName, new Integer(flags));

	}

	public boolean isGlobal() {

		return this.global;

	}

	public boolean isMultiple() {

		return this.multiple;

	}

	public boolean hasFlagsFor(String optName) {

		// Unlike the getters, this ignores the global flag and checks the exact key, so for a
		// global option it is true only for null.
		return this.flags.containsKey(optName);

	}

	public String[] getValues(String optName) {

		return this.global ? (String[]) this.valueLists.get(null) : (String[]) this.valueLists.get(optName);

	}

	public void setName(String name) {

		this.name = name;

	}

}
