package com.renrolin.cdscript;

import com.renrolin.common.RegexEngine;
import com.renrolin.common.RegexMatch;
import com.renrolin.common.RegexPattern;
import com.renrolin.common.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class contains a visibility rule set.
 * <p>
 * Visibility rules define which script item should be shown and which script
 * item should be hidden.
 * <p>
 * Parsing a visibility rule string creates a VisibilityRuleSet object.
 * 
 */
public class VisibilityRuleSet {

	private static final RegexPattern PIPE_SPLITTER = RegexEngine.getInstance()
			.compile("\\|"); // NOI18N
	/**
	 * Matches action(name, ...) with at least one word name; any other segment makes parse return
	 * null.
	 */
	private static final RegexPattern RULE_PATTERN = RegexEngine.getInstance()
			.compile("^(\\w+)\\s*\\((\\s*\\w+\\s*(,\\s*\\w+\\s*)*)\\)$"); // NOI18N
	private static final RegexPattern COMMA_SPLITTER = RegexEngine.getInstance()
			.compile(","); // NOI18N

	// all visibility rules
	private VisibilityRule[] rules = null;
	// all affected names
	private Set names = null;
	// used to record all script items which has reset action
	private Set resetNames = null;

	/**
	 * Constructor of VisibilityRuleSet.
	 */
	private VisibilityRuleSet() {
	}

	/**
	 * Parse visibility descriptor, create a VisibilityRuleSet based on it.
	 * 
	 * @param rulestr
	 *            visible rule descriptor string
	 * @return VisibilityRuleSet object, or null if the descriptor is invalid
	 */
	public static VisibilityRuleSet parse(String rulestr) {

		// Returns null for an empty descriptor, any unmatched segment or an unknown action; blank
		// segments between pipes are skipped.
		if (StringUtils.isEmpty(rulestr)) {
			return null;
		}

		VisibilityRuleSet vrules = null;

		RegexEngine regex = RegexEngine.getInstance();

		// split by '|'
		String[] ruleList = regex.split(rulestr, PIPE_SPLITTER);
		if (ruleList == null) {
			return null;
		}

		// list to temporarily store visibility rules
		List rs = new ArrayList();
		// set to temporarily store names (affected script items)
		Set namesSet = new HashSet();

		String ruleStrEle = null;
		String rule = null;

		RegexMatch rm = null;

		// get show rules and hide rules
		for (int i = 0, len = ruleList.length; i < len; i++) {
			ruleStrEle = ruleList[i];
			if (ruleStrEle == null) {
				continue;
			}

			rule = ruleStrEle.trim();
			if (rule.length() == 0) {
				continue;
			}

			int actionType = -1;
			rm = regex.match(RULE_PATTERN, rule);
			if (regex.findNext(rm)) {

				String action = regex.group(rm, 1);
				String data = regex.group(rm, 2);

				// Action names are case-insensitive and map to 0 show, 1 hide, 2 showOnly, 3
				// hideOnly, 4 reset.
				if ("show".equalsIgnoreCase(action)) { // NOI18N
					actionType = 0;
				} else if ("hide".equalsIgnoreCase(action)) { // NOI18N
					actionType = 1;
				} else if ("showOnly".equalsIgnoreCase(action)) { // NOI18N
					actionType = 2;
				} else if ("hideOnly".equalsIgnoreCase(action)) { // NOI18N
					actionType = 3;
				} else if ("reset".equalsIgnoreCase(action)) { // NOI18N
					actionType = 4;
				} else {
					// unknown
					return null;
				}

				String[] affectedNames = regex.split(data, COMMA_SPLITTER);
				for (int j = 0; j < affectedNames.length; j++) {
					// Names are trimmed here because the pattern allows spaces around them.
					affectedNames[j] = affectedNames[j].trim();
					namesSet.add(affectedNames[j]);
				}

				rs.add(new VisibilityRule(actionType, affectedNames));

			} else {
				return null;
			}
		}

		// get real reset script items for reset type (4)
		Set resetSet = new HashSet();
		// All reset rules are merged into one rule placed last, with duplicates removed. Example:
		// "reset(c)|show(a)|reset(c,e)" gives show(a), then one reset of c and e in set order.
		for (Iterator itor = rs.iterator(); itor.hasNext();) {
			VisibilityRule rule1 = (VisibilityRule) itor.next();
			if (rule1.getAction() == 4) {
				String[] names = rule1.getNames();
				if (names != null) {
					for (int i = 0; i < names.length; i++) {
						resetSet.add(names[i]);
					}
				}
				itor.remove();
			}
		}

		// if there are some 'reset items' in visibility rule set,
		// add them as one rule at the end of the rules
		if (!resetSet.isEmpty()) {
			String[] names = new String[resetSet.size()];
			resetSet.toArray(names);
			rs.add(new VisibilityRule(4, names));
		}

		VisibilityRule[] ruleListFinal = new VisibilityRule[rs.size()];
		rs.toArray(ruleListFinal);

		vrules = new VisibilityRuleSet();
		vrules.rules = ruleListFinal;

		// a set, so there are no duplicate names
		vrules.names = namesSet;
		vrules.resetNames = resetSet;
		return vrules;
	}

	/**
	 * Get all rules of the rule set.
	 * 
	 * @return visibility rules
	 */
	public VisibilityRule[] getRules() {
		return rules;
	}

	/**
	 * Get all script items that have visibility rules in the rule set.
	 * 
	 * @return Set object
	 */
	public Set getNames() {
		return names;
	}

	public Set getResetNames() {
		return resetNames;
	}
}
