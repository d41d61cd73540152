/*
 * Walks a parsed script tree as a visitor and fills a PlaceholderRegistry with the formula
 * variable names and assignment targets it finds. In calculation mode (model type 0), formula
 * variables and assignment targets are recorded with a snapshot of the enclosing if-branch path.
 * In IO mode, only section options named input or output and formulas queued inside deferred
 * blocks are recorded, all at the top-level path {0}. Callers run the tree walk first, then
 * flushDeferred, then read getCollector. Once any error has been recorded, visit does no further
 * work.
 */
package com.renrolin.cdscript;

import com.renrolin.cdscript.error.ErrorFactory;
import com.renrolin.cdscript.parser.SimpleNode;
import com.renrolin.formula4j.Formula;
import com.renrolin.formula4j.error.FormulaException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Scans the parsed script tree to collect formula variable names and
 * assignment targets into a {@link PlaceholderRegistry}.
 */
public class ScriptScanner extends PairedListNode {

	/**
	 * Branch path used for every IO-mode entry; it equals the snapshot taken at top level, where
	 * the stack holds only 0.
	 */
	private static final int[] ZERO_INDICES = new int[] { 0 };

	private ScriptSource script = null;

	/**
	 * True when the model type is nonzero; switches collection between the IO rules and the
	 * calculation rules.
	 */
	private boolean ioEnabled = false;

	private PlaceholderRegistry collector = null;

	// scanning state flags
	private int depth = 0;
	/**
	 * Path of branch markers from the outermost level inward: it starts as [0], each if-true
	 * branch pushes a new positive number and its else branch pushes that number negated.
	 */
	private Stack depthStack = null;

	/**
	 * Set while a section's content is visited; formulas seen there are not collected directly.
	 */
	private boolean inSection = false;
	private boolean inDeferred = false;

	/**
	 * Formulas met inside deferred blocks within sections in IO mode, created on first use and
	 * read later by flushDeferred.
	 */
	private List deferredFormulas = null;

	/**
	 * Option looked up for the current section, read by option-value and paragraph nodes.
	 */
	private ScriptOption currentDirective = null;
	/**
	 * Name of the paragraph last seen, used to check the option's flags, values and limit.
	 */
	private String currentName = null;

	public ScriptScanner(ScriptContext context, ScriptSource source,
			ModelSpec modelSpec) {
		super(context);
		script = source;

		// is IO type?
		if (modelSpec.getType() != 0) {
			ioEnabled = true;
		} else {
			ioEnabled = false;
		}

		// construct registry
		collector = new PlaceholderRegistry(context.getLocale());

		depthStack = new Stack();
		depthStack.push(new Integer(depth));
	}

	/**
	 * An input option adds the name only if it is not already covered, and an output option adds
	 * it as a pattern; other option names, and calculation mode, record nothing.
	 */
	private void collectName(ScriptOption option, String name, String value) {
		if (ioEnabled) {

			String optionName = option.getName();
			if ("input".equals(optionName)) { // NOI18N
				collector.addNameIfUncovered(name, ZERO_INDICES);
			} else if ("output".equals(optionName)) { // NOI18N
				collector.addPattern(name, ZERO_INDICES);
			}

		}
	}

	/**
	 * Applies the same input/output rules as collectName to an option given a list of values.
	 */
	private void collectNames(ScriptOption option, String name,
			String[] valueArray) {
		if (ioEnabled) {

			String optionName = option.getName();
			if ("input".equals(optionName)) { // NOI18N
				collector.addNameIfUncovered(name, ZERO_INDICES);
			} else if ("output".equals(optionName)) { // NOI18N
				collector.addPattern(name, ZERO_INDICES);
			}

		}
	}

	/**
	 * Copies the stack bottom to top: inside the true branch of a second if nested in the true
	 * branch of the first, this gives [0,1,2], and in that inner else branch [0,1,-2].
	 */
	private int[] depthSnapshot() {
		int size = depthStack.size();
		int[] values = new int[size];
		for (int i = 0; i < size; i++) {
			values[i] = ((Integer) depthStack.get(i)).intValue();
		}
		return values;
	}

	private List getDeferred() {
		if (deferredFormulas == null) {
			deferredFormulas = new ArrayList();
		}
		return deferredFormulas;
	}

	/**
	 * Processes a node by its type; nothing is done once errors have been
	 * recorded.
	 */
	@Override
	public Object visit(SimpleNode node, Object data) {
		if (!hasExtras()) {
			TreeNode treeNode = (TreeNode) node;

			int id = treeNode.getType();

			switch (id) {
			case 34: // formula
				Formula formula = (Formula) treeNode.getValue();
				// Outside sections, the variable names are read in both modes but only added, with
				// the current branch path, in calculation mode; so a bad formula records SE00002
				// either way.
				if (!inSection) {

					// collect placeholders in formula
					String[] names = null;
					try {
						names = formula.getVariableNames();
					} catch (FormulaException ex) {
						// The names stay null, so the loop below is skipped, and every later visit
						// does nothing.
						addExtra(ErrorFactory.getInstance(parent.getLocale())
								.newError(0, "SE00002")); // NOI18N
					}

					if (names != null) {
						for (int i = 0; i < names.length; i++) {

							// if not IO type,
							// collect
							if (!ioEnabled) {
								collector.addNameIfUncovered(names[i],
										depthSnapshot());
							}
						}
					}
				} else {

					// if IO type,
					// add formula to deferredFormulas
					// and process it at last
					if (ioEnabled && inDeferred) {
						// Inside a section, a formula is kept only in IO mode within a deferred
						// block, to be handled by flushDeferred.
						getDeferred().add(formula);
					}
				}
				break;
			// Child 0 holds a formula that is assigned as a placeholder in calculation mode, then
			// the child is visited like any other node.
			case 4:
			case 12:

				// collect it to collector
				TreeNode valueNode = (TreeNode) treeNode.getChild(0);
				formula = (Formula) valueNode.getValue();
				if (!ioEnabled) {
					collector.assignPlaceholder(formula);
				}
				valueNode.jjtAccept(this, null);
				break;

			case 2:
			case 11:
				((TreeNode) treeNode.getChild(1)).jjtAccept(this, null);

				// Child 1 is visited before this name is added, so names used in the value reach
				// the registry before the target is added as a pattern.
				String name = ((TreeNode) treeNode.getChild(0)).render(script);
				if (!ioEnabled) {
					collector.addPattern(name, depthSnapshot());
				}
				break;

			case 7: // if
				((TreeNode) treeNode.getChild(0)).childrenAccept(this, data);

				TreeNode nodeTrue = (TreeNode) treeNode.getChild(1);

				// depth only grows, so every if gets its own number across the whole walk; the
				// condition, child 0, was visited at the outer path.
				depth++;
				depthStack.push(new Integer(depth));
				nodeTrue.childrenAccept(this, data);

				int positiveValue = ((Integer) depthStack.pop()).intValue();

				if (treeNode.getNumChildren() == 3) {
					TreeNode nodeFalse = (TreeNode) treeNode.getChild(2);

					// The else branch reuses the same number negated, e.g. the first if gives 1
					// for its true branch and -1 for its else branch.
					depthStack.push(new Integer(-positiveValue));
					nodeFalse.childrenAccept(this, data);
					depthStack.pop();
				}

				break;

			case 21: // deferred
				// Marks formulas within this block for deferral while its children are visited.
				inDeferred = true;
				treeNode.childrenAccept(this, data);
				inDeferred = false;
				break;

			case 17: // option value
				TreeNode nameNode = (TreeNode) treeNode.getChild(0);
				int nameType = nameNode.getType();

				// A single value is handled only when the option allows flag 2 for this name, the
				// text is an identifier and it is in the option's value set.
				if (nameType == 34) {

					// if option or flag not defined,
					// don't process it
					if (currentDirective.hasFlag(currentName, 2)) {

						// collect it to collectors
						String value = nameNode.render(script);
						if (TokenPatterns.matchesPattern(value,
								"[a-zA-Z_][a-zA-Z_0-9]*")) {

							// if value is not in value set,
							// don't process it
							if (currentDirective.hasValue(currentName, value)) {
								collectName(currentDirective, currentName,
										value);
							}
						}
					}

				} else if (nameType == 18) {
					if (currentDirective.hasFlag(currentName, 4)) {

						// A list needs flag 4, and at most getLimit items are kept: five items
						// with a limit of 3 give three unescaped values.
						int snum = nameNode.getNumChildren();
						int limit = currentDirective.getLimit(currentName);

						if (snum > limit) {
							snum = limit;
						}
						String[] values = new String[snum];
						for (int i = 0; i < snum; i++) {
							String value = ((TreeNode) nameNode.getChild(i))
									.render(script);
							values[i] = StringEscaper
									.toUnescaped(value);
						}

						collectNames(currentDirective, currentName, values);
					}
				} else if (nameType == 20) {
					// With flag 8, each child of the nested value is visited in turn.
					if (currentDirective.hasFlag(currentName, 8)) {
						int snum = nameNode.getNumChildren();

						for (int i = 0; i < snum; i++) {
							((TreeNode) nameNode.getChild(i)).jjtAccept(this,
									data);
						}
					}
				}
				break;
			case 16: // paragraph
				name = ((TreeNode) treeNode.getChild(0)).render(script);
				currentName = name;

				TreeNode nodeContent = (TreeNode) treeNode.getChild(1);

				// Global options take every paragraph; other options only take names that have
				// flags.
				if (currentDirective.isGlobal()) { // global directive
					nodeContent.jjtAccept(this, data);
				} else {
					if (currentDirective.hasFlagsFor(name)) {
						nodeContent.jjtAccept(this, data);
					}
				}
				break;

			case 14: // section
				// Reset to false after the content; an unknown option name skips the content and
				// leaves currentDirective null.
				inSection = true;
				String directiveName = ((TreeNode) treeNode.getChild(0))
						.render(script);

				currentDirective = OptionRegistry.getInstance().getOption(
						directiveName);

				// process parameters
				if (currentDirective != null) {
					TreeNode content = (TreeNode) treeNode.getChild(1);
					content.jjtAccept(this, data);
				}
				inSection = false;
				break;
			default:
				treeNode.childrenAccept(this, data);
			}
		}
		return data;
	}

	/**
	 * Deal with defer formula (for IO type).
	 */
	public void flushDeferred() {
		// don't process while calc type
		if (ioEnabled) {
			// Each queued formula's variables are added at the top-level path; a formula whose
			// names can't be read adds SE00002, and the rest are still processed.
			List list = getDeferred();
			Formula formula;
			for (Iterator itor = list.iterator(); itor.hasNext();) {
				formula = (Formula) itor.next();

				// collect placeholders in formula
				String[] names = null;
				try {
					names = formula.getVariableNames();
				} catch (FormulaException ex) {
					addExtra(ErrorFactory.getInstance(parent.getLocale())
							.newError(0, "SE00002")); // NOI18N
				}

				if (names != null) {
					for (int i = 0; i < names.length; i++) {

						// set it to collector
						collector.addNameIfUncovered(names[i], ZERO_INDICES);
					}
				}
			}
		}
	}

	/**
	 * Holds everything collected so far; it is complete only after the walk and flushDeferred.
	 */
	public PlaceholderRegistry getCollector() {
		return collector;
	}

}
