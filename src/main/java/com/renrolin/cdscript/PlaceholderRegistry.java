/*
 * Tracks, per locale, three tables used while preparing formulas: names chosen for output, integer
 * patterns recorded per name, and a generated placeholder string for each Formula. addPattern
 * stores a pattern under a name and may add a shortened copy too, while addNameIfUncovered adds a
 * name only if none of its stored patterns is a prefix of the new one, so its result depends on
 * which patterns were added earlier. Placeholders are "$" plus the next counter string and are
 * read back through getPlaceholder and getPlaceholderValues, while the count steers localize.
 */
package com.renrolin.cdscript;

import com.renrolin.cdscript.res.ScriptRes;
import com.renrolin.common.RangeCounter;
import com.renrolin.formula4j.Formula;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PlaceholderRegistry {

	private Locale locale = null;
	private Set names = new HashSet();
	private Map patterns = new HashMap();
	private Map placeholders = new HashMap();
	/**
	 * Counts assignPlaceholder calls, repeats for the same Formula included, and decides in
	 * localize whether the text is appended.
	 */
	private int count = 0;
	/**
	 * Supplies the placeholder suffixes; each assignPlaceholder takes the next string from it.
	 */
	private RangeCounter counter = new RangeCounter(1L);

	public PlaceholderRegistry(Locale loc) {
		this.locale = loc;
	}

	public String getPlaceholder(Formula formula) {
		return (String) this.placeholders.get(formula);
	}

	// names
	public Set getNames() {
		return this.names;
	}

	public void addNameIfUncovered(String name, int[] pattern) {
		boolean covered = false;
		List namePatterns;

		// A name already present returns at once; a name with no stored patterns is added without
		// further checks.
		if (!this.names.contains(name)) {
			namePatterns = (List) this.patterns.get(name);

			if (namePatterns != null) {
				for (int _x = 0, _y = namePatterns.size(); _x < _y; _x++) {
					int[] oldPattern = (int[]) namePatterns.get(_x);

					if (pattern.length >= oldPattern.length) {
						int _i;

						// Example: with {3, 5} stored, the pattern {3, 5, 7} matches both entries
						// and is covered, so the name is not added; {3, 6} stops at index 1 and is
						// not covered by it.
						for (_i = 0; _i < oldPattern.length && oldPattern[_i] == pattern[_i]; _i++)
							;

						// the pattern starts with an existing one, so it is covered
						if (_i == oldPattern.length) {
							covered = true;
							break;
						}

					}

				}

				if (!covered)
					this.names.add(name);
				return;
			}

			this.names.add(name);

		}

	}

	public boolean hasName(String name) {
		return this.names.contains(name);
	}

	// patterns
	public Set getPatternKeys() {
		return this.patterns.keySet();
	}

	public void assignPlaceholder(Formula formula) {
		StringBuffer buf;

		buf = new StringBuffer();

		buf.append("$").append(this.counter.nextString());

		// Assigning the same Formula again replaces its earlier placeholder, since put overwrites.
		this.placeholders.put(formula, buf.toString());

		this.count++;

	}

	public void addPattern(String name, int[] pattern) {
		List namePatterns;

		namePatterns = (List) this.patterns.get(name);

		if (namePatterns == null) {
			namePatterns = new ArrayList();

			this.patterns.put(name, namePatterns);
		}

		// look at a received pattern and decide if it already
		// exists or can be reduced against an existing pattern
		int[] reducedPattern = null;
		int numTupleIds = pattern.length;
		int len = namePatterns.size();

		for (int _x = 0; _x < len; _x++) {
			int[] checkPattern = (int[]) namePatterns.get(_x);

			// Only patterns of equal length are compared, both for an exact match and for
			// reduction.
			if (numTupleIds == checkPattern.length) {
				int _i;

				for (_i = 0; _i < numTupleIds && pattern[_i] == checkPattern[_i]; _i++)
					;

				if (_i == pattern.length) {
					// this pattern exists, do nothing
					return;
				}

				if (numTupleIds > 1) {
					// reduce the pattern when its last entry cancels
					// out the last entry of the existing pattern
					if (pattern[numTupleIds - 1] + checkPattern[numTupleIds - 1] == 0) {
						// Example: adding {2, -4} when {2, 4} is stored makes the last entries sum
						// to 0, so {2, -4} is stored and then {2} is added through the recursive
						// call; each recursion is one entry shorter, so it ends.
						reducedPattern = new int[numTupleIds - 1];
						System.arraycopy(pattern, 0, reducedPattern, 0, numTupleIds - 1);
					}
				}
			}

		}

		// the received pattern is new, so add it
		namePatterns.add(pattern);

		if (reducedPattern != null)
			this.addPattern(name, reducedPattern);

	}

	public boolean hasPattern(String name) {
		return this.patterns.containsKey(name);
	}

	// misc
	public String localize(String value) {
		// Every dollar sign is removed; with fewer than two placeholders assigned only the CS43
		// resource text is returned, otherwise the stripped value follows it, so "$3" gives that
		// text followed by 3.
		String s = value.replace("$", "");

		String msg = ScriptRes.getInstance(this.locale).getString("CS43");

		return this.count >= 2 ? msg + s : msg;
	}

	public Set getPlaceholderValues() {
		Iterator iter;
		Object tmp;
		Set values = new HashSet();

		// The result is a new set, so changing it leaves the registry's map untouched.
		for (iter = this.placeholders.values().iterator(); iter.hasNext(); values.add(tmp)) {
			tmp = iter.next();
		}

		return values;
	}

}
