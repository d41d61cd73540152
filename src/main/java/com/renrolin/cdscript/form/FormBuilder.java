/*
 * Turns a parsed form script into a form configuration in two passes. First, visit() walks the
 * syntax tree: a rule node (type 14) sets the current rule, a keyword node (type 16) sets the
 * current keyword, and a value node (type 17) stores a typed Token under the rule's name in
 * entriesByKey. Item and condition nodes fill a shared Transition through currentItem or a
 * ValueHolder. Then build() prunes the collected entries and reads them back through findEntry to
 * assemble a FieldConfig with inputs, output formatters, action rules, alert checks and a summary.
 * getForm() returns that result, so the tree must be visited before build() is called. Problems
 * are reported as errors through the inherited addItem and addExtra rather than thrown.
 */
package com.renrolin.cdscript.form;

import com.renrolin.cdscript.PairedListNode;
import com.renrolin.cdscript.ScriptContext;
import com.renrolin.cdscript.ScriptOption;
import com.renrolin.cdscript.ModelSpec;
import com.renrolin.cdscript.MarkupRenderer;
import com.renrolin.cdscript.OptionRegistry;
import com.renrolin.cdscript.PlaceholderRegistry;
import com.renrolin.cdscript.ScriptSource;
import com.renrolin.cdscript.StringEscaper;
import com.renrolin.cdscript.TokenPatterns;
import com.renrolin.cdscript.TreeNode;
import com.renrolin.cdscript.VisibilityRuleSet;
import com.renrolin.cdscript.HttpRequestSpec;
import com.renrolin.cdscript.error.ErrorFactory;
import com.renrolin.cdscript.error.ScriptException;
import com.renrolin.cdscript.parser.SimpleNode;
import com.renrolin.cdscript.eval.ArrayExpression;
import com.renrolin.cdscript.eval.ComparisonCondition;
import com.renrolin.cdscript.eval.Condition;
import com.renrolin.cdscript.eval.ConditionRegistry;
import com.renrolin.cdscript.eval.DataField;
import com.renrolin.cdscript.eval.ErrorState;
import com.renrolin.cdscript.eval.FieldConfig;
import com.renrolin.cdscript.eval.RuleEntry;
import com.renrolin.cdscript.eval.SummaryBuilder;
import com.renrolin.cdscript.eval.SummaryRule;
import com.renrolin.cdscript.eval.ValidationChecker;
import com.renrolin.cdscript.eval.ValidationRule;
import com.renrolin.cdscript.eval.ValueFormatter;
import com.renrolin.cdscript.eval.VariableBinding;
import com.renrolin.common.StringUtils;
import com.renrolin.formula4j.Formula;
import com.renrolin.formula4j.error.FormulaException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tree visitor whose per-node results travel either in the fields below or in the ValueHolder
 * passed as the visit data argument.
 */
public class FormBuilder extends PairedListNode { // language visitor

	/**
	 * Source text that tree nodes render against when keywords, references and item texts are
	 * read.
	 */
	private ScriptSource context = null;

	/**
	 * Supplies the known input names (getNames), output keys (getPatternKeys) and placeholder
	 * values, against which keywords and references are checked.
	 */
	private PlaceholderRegistry definitions = null;
	private ModelSpec dataSource = null;
	private String title = null;
	private String comment = null;
	private String footnote = null;

	/**
	 * Handed unchanged to each DataField and to the ValidationChecker built in build().
	 */
	private ErrorState evalContext = null;

	/**
	 * Set by a rule node and read by every keyword and value node beneath it; it is only replaced
	 * when the next rule node is visited.
	 */
	private ScriptOption currentRule = null;
	private String currentKeyword = null;
	/**
	 * Non-null only while one item of an item list is being visited; item and comparison nodes
	 * write into it.
	 */
	private Transition currentItem = null;

	// rule name => List of Token
	// token types: 0 formula, 1 text, 2 keyword, 3 values, 4 items
	private Map entriesByKey = null;

	/**
	 * Stays null until build() runs.
	 */
	private FieldConfig form = null;

	/**
	 * The ScriptContext goes to the parent class, which supplies the locale for error messages;
	 * the remaining arguments are kept for build().
	 */
	public FormBuilder(
		ScriptContext context
		, ScriptSource data
		, ModelSpec dataSource
		, PlaceholderRegistry definitions
		, String title
		, String comment
		, String footnote
		, ErrorState evalContext
		) {
		super(context);

		this.context = data;

		this.dataSource = dataSource;

		this.definitions = definitions;
		this.title = title;
		this.comment = comment;
		this.footnote = footnote;

		this.evalContext = evalContext;

		this.entriesByKey = new HashMap();
	}

	// Helper Methods
	private List entriesFor(String key) {
		// Creates and stores an empty list the first time a rule name is seen. Every keyword of a
		// rule therefore lands in one list in source order, and repeated keywords are all kept;
		// findEntry later picks the last one.
		List vector = (List) (this.entriesByKey.get(key));
		if (vector == null) {
			vector = new ArrayList();
			this.entriesByKey.put(key, vector);
		}
		return vector;
	}

	/**
	 * Stores a formula as a type 0 token. The other add methods follow the same pattern, each with
	 * its own type code.
	 */
	private void addFormula(ScriptOption rule, String keyword, Formula value) {
		Token entry = new Token(this, 0, keyword, value);
		List vector = entriesFor(rule.getName());
		vector.add(entry);
	}

	/**
	 * Stores whitespace-free formula text as a type 1 token.
	 */
	private void addText(ScriptOption rule, String keyword, String value) {
		Token entry = new Token(this, 1, keyword, value);
		List vector = entriesFor(rule.getName());
		vector.add(entry);
	}

	/**
	 * Stores an item list as a type 4 token.
	 */
	private void addItems(ScriptOption rule, String keyword, Transition[] value) {
		Token entry = new Token(this, 4, keyword, value);
		List vector = entriesFor(rule.getName());
		vector.add(entry);
	}

	/**
	 * Stores unescaped string values as a type 3 token.
	 */
	private void addValues(ScriptOption rule, String keyword, String[] value) {
		Token entry = new Token(this, 3, keyword, value);
		List vector = entriesFor(rule.getName());
		vector.add(entry);
	}

	/**
	 * Stores an identifier that the rule allows for this keyword as a type 2 token.
	 */
	private void addReference(ScriptOption rule, String keyword, String value) {
		Token entry = new Token(this, 2, keyword, value);
		List vector = entriesFor(rule.getName());
		vector.add(entry);
	}

	/**
	 * Prunes entriesByKey in place, using iterator removal so the map and the lists can shrink
	 * while they are walked. For a non-global rule, any item-list token that contains a formula
	 * case is dropped with SE20018, and a rule left with no tokens is removed entirely. Each rule
	 * that remains must then satisfy every compulsory argument from getArgs(). An argument such as
	 * "text|content" is met when any non-blank alternative names a token. The first argument that
	 * is not met reports SE20017 with its first alternative, for example "text", and removes all
	 * of the rule's entries.
	 */
	private void checkEntries() {
		OptionRegistry registry = OptionRegistry.getInstance();

		Iterator i = this.entriesByKey.keySet().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			List vector = (List) (this.entriesByKey.get(key));

			// removes invalid value tokens
			boolean delete = false;
			ScriptOption rule = registry.getOption(key);
			if (! rule.isGlobal()) {
				for (Iterator iter = vector.iterator(); iter.hasNext(); ) {
					Token entry = (Token) iter.next();

					boolean is_ok = true;

					// The labelled block lets the scan stop at the first formula case without a
					// flag variable for the inner loop.
					symbolCheck:
					{
						// items with formula cases are not allowed here
						if (entry.getType() == 4) {
							Transition[] value = (Transition[]) entry.getValue();
							for (int j = 0; j < value.length; j++) {
								if (value[j].getType() == 0) {
									is_ok = false;
									break symbolCheck;
								}
							}
						}
					}

					if (! is_ok) {
						// message
						this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArgs(2, "SE20018", entry.getName(), key));

						iter.remove();
					}
				}

				// delete marks a rule whose list was emptied here, so the compulsory check is
				// skipped for a key that is already gone.
				if (vector.size() == 0) {
					i.remove();
					delete = true;
				}
			}

			if (! delete) {
				// check compulsory keywords
				String[] args = rule.getArgs();
				if (args != null) {
					int entryCount = vector.size();

					boolean ok_flag = true;
					String wrongKeyword = null;
					for (int k = 0; k < args.length; k++) {
						wrongKeyword = args[k];

						// Blank alternatives are ignored, so "a||b" behaves like "a|b". An
						// argument made only of blanks can never be satisfied.
						String[] keywords = wrongKeyword.split("\\|");
						boolean ok = false;
						for (int j = 0; j < keywords.length; j++) {
							if(!StringUtils.isBlank(keywords[j])){
								for (int m = 0; m < entryCount; m++) {
									Token entry = (Token) (vector.get(m));
									if (entry.getName().equals(keywords[j])) {
										ok = true;

										break;
									}
								}
							}
						}

						if (!ok) {
							ok_flag = false;

							break;
						}
					}

					if (!ok_flag) {
						// The message names only the first alternative of the argument that
						// failed.
						String mandatedKeyword = wrongKeyword.split("\\|")[0];

						// message
						this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArgs(2, "SE20017", mandatedKeyword, key));

						i.remove();
					}
				}
			}
		}
	}

	/**
	 * Scans a rule's tokens from last to first, so the last matching keyword wins. Two pairs of
	 * keywords are treated as aliases: "comment" and "usage" under "option", and "text" and
	 * "content" under "summary". For example, option entries usage then comment, looked up as
	 * "usage", return the comment token. The result is null when the rule has no list or no token
	 * matches.
	 */
	public Token findEntry(String key, String keyword) {
		Token entry = null;

		List vector = (List) (this.entriesByKey.get(key));
		if (vector != null) {
			boolean usageName = "option".equals(key) && ("comment".equals(keyword) || "usage".equals(keyword));
			boolean usageNameForSummary = "summary".equals(key) && ("text".equals(keyword) || "content".equals(keyword));
			for (int i = vector.size() - 1; i >= 0; i--) {
				Token ptr = (Token) (vector.get(i));
				String name = ptr.getName();

				if
					(
					usageName ? name.equals("comment") || name.equals("usage")
					:
					usageNameForSummary ? name.equals("text") || name.equals("content")
						:
						name.equals(keyword)
					)
				{
					entry = ptr;

					break;
				}
			}
		}

		return entry;
	}

	// visit method
	@Override
	public Object visit(SimpleNode node, Object data) {
		// Once hasExtras() reports true, as after the formula error recorded with addExtra, every
		// later node is passed over and data comes back unchanged.
		if (! hasExtras()) {

			TreeNode r = (TreeNode) node;
			ValueHolder holder = (ValueHolder) data;

			// Node types 1 and 5 are cut off together with their subtrees. Types without a case
			// simply pass the visit on to their children.
			switch (r.getType()) {
				case 1:
				case 5: {
					break;
				}
				default: {
					r.childrenAccept(this, data);

					break;
				}
				// Keyword node. Child 0 names the keyword and child 1 holds its value. The body is
				// visited only when the keyword is allowed; otherwise an error carrying the head's
				// start and end offsets is reported.
				case 16: {
					TreeNode head = (TreeNode) (r.getChild(0));

					this.currentKeyword = head.render(this.context);

					TreeNode body = (TreeNode) (r.getChild(1));

					// A global multiple rule accepts only input names. A global single rule also
					// accepts output keys. A non-global rule accepts only keywords it has flags
					// for.
					if (currentRule.isGlobal()) {
						if (currentRule.isMultiple()) {
							if (definitions.hasName(currentKeyword)) {
								body.jjtAccept(this, data);
							} else {
								this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArray(2, "SE20035", new String[] {currentKeyword, currentRule.getName(), String.valueOf(head.getStartOffset()), String.valueOf(head.getEndOffset())}));
							}
						} else {
							if (definitions.hasName(currentKeyword) || definitions.hasPattern(currentKeyword)) {
								body.jjtAccept(this, data);
							} else {
								this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArray(2, "SE20014", new String[] {currentKeyword, currentRule.getName(), String.valueOf(head.getStartOffset()), String.valueOf(head.getEndOffset())}));
							}
						}
					} else {
						if (currentRule.hasFlagsFor(currentKeyword)) {
							body.jjtAccept(this, data);
						} else {
							this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArray(2, "SE20008", new String[] {currentKeyword, currentRule.getName(), String.valueOf(head.getStartOffset()), String.valueOf(head.getEndOffset())}));
						}
					}

					break;
				}
				// Rule node. An unknown rule name reports SE20007, and its openings are not
				// visited, so no entries are stored under that name.
				case 14: {
					TreeNode name = (TreeNode) (r.getChild(0));

					String ruleName = name.render(this.context);

					this.currentRule = OptionRegistry.getInstance().getOption(ruleName);
					if (this.currentRule != null) {
						TreeNode openings = (TreeNode) (r.getChild(1));
						openings.jjtAccept(this, data);
					} else {
						this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArray(2, "SE20007", new String[] {ruleName, String.valueOf(name.getStartOffset()), String.valueOf(name.getEndOffset())}));
					}

					break;
				}
				// Value node. The kind of child selects which flag the keyword needs: 34 (formula
				// or identifier) needs flag 1 or 2, 18 (value list) needs flag 4, and 20 (item
				// list) needs flag 8.
				case 17: {
					TreeNode entry = (TreeNode) (r.getChild(0));
					switch (entry.getType()) {
						case 34: {
							if (this.currentRule.hasFlag(this.currentKeyword, 1)) {
								Formula value = (Formula) entry.getValue();
								try {
									// condition 1: reference expression
									boolean referenceExpression = false;

									// A formula that refers to any variable is rejected with
									// SE20010. The break leaves the inner switch, so nothing is
									// stored.
									String[] symbols = value.getVariableNames();
									if (symbols != null) {
										referenceExpression = symbols.length > 0;
									}

									if (referenceExpression) {
										this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArray(2, "SE20010", new String[] {currentKeyword, currentRule.getName(), String.valueOf(entry.getStartOffset()), String.valueOf(entry.getEndOffset())}));

										break;
									}
								} catch (FormulaException error) {
									// The error is recorded as an extra, which stops later visits.
									// This node still goes on to the type check below.
									this.addExtra(ErrorFactory.getInstance(this.parent.getLocale()).newError(0, "SE00002"));
								}

								// condition 2 and execution
								int type = value.getFormulaType();

								// Formula types 3 and 1 are kept as formulas. Type 0 is kept as
								// its text with all whitespace removed, so "1 000" becomes "1000".
								// Any other type stores nothing and reports nothing.
								if ((type == 3) || (type == 1)) {
									this.addFormula(this.currentRule, this.currentKeyword, value);
								} else if (type == 0) {
									String text = entry.render(this.context);

									text = TokenPatterns.replacePattern(text, "\\s+", "");

									this.addText(this.currentRule, this.currentKeyword, text);
								}
							} else {
								// Without flag 1, the node is read as a bare identifier. It must
								// look like a name and be one of the rule's allowed values for the
								// keyword; a badly formed name and a keyword without flag 2 both
								// report SE20009.
								if (currentRule.hasFlag(currentKeyword, 2)) {
									String reference = entry.render(this.context);

									if (TokenPatterns.matchesPattern(reference, "[a-zA-Z_][a-zA-Z_0-9]*")) {
										if (currentRule.hasValue(currentKeyword, reference)) {
											this.addReference(this.currentRule, this.currentKeyword, reference);
										} else {
											this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArray(2, "SE20015", new String[]{currentKeyword, currentRule.getName(), String.valueOf(entry.getStartOffset()), String.valueOf(entry.getEndOffset())}));
										}
									} else {
										this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArray(2, "SE20009", new String[]{currentKeyword, currentRule.getName(), String.valueOf(entry.getStartOffset()), String.valueOf(entry.getEndOffset())}));
									}
								} else {
									this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArray(2, "SE20009", new String[] {currentKeyword, currentRule.getName(), String.valueOf(entry.getStartOffset()), String.valueOf(entry.getEndOffset())}));
								}
							}

							break;
						}
						case 18: {
							// Flag 4 allows a list of quoted strings for this keyword.
							if (this.currentRule.hasFlag(this.currentKeyword, 4)) {
								int recordCount = entry.getNumChildren();

								int max = this.currentRule.getLimit(this.currentKeyword);
								// More values than the keyword's limit raise one error and the
								// list is cut to the limit, so a limit of 2 with 3 values keeps
								// the first 2. Each kept value is unescaped, without its quotes.
								if (recordCount > max) {
									this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArray(2, "SE20016", new String[] {currentKeyword, currentRule.getName(), String.valueOf(entry.getStartOffset()), String.valueOf(entry.getEndOffset())}));

									recordCount = max;
								}

								String[] value = new String[recordCount];
								for (int k = 0; k < recordCount; k++) {
									TreeNode item = (TreeNode) (entry.getChild(k));
									String text = item.render(this.context);

									value[k] = StringEscaper.toUnescaped(text);
								}

								this.addValues(this.currentRule, this.currentKeyword, value);
							} else {
								this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArray(2, "SE20012", new String[] {currentKeyword, currentRule.getName(), String.valueOf(entry.getStartOffset()), String.valueOf(entry.getEndOffset())}));
							}

							break;
						}
						// Each child is visited with a fresh Transition in currentItem. The item
						// and comparison cases fill it in, and it is then collected into the
						// array. A list with three items yields an array of three Transitions in
						// source order.
						case 20: {
							if (this.currentRule.hasFlag(this.currentKeyword, 8)) {
								int recordCount = entry.getNumChildren();
								Transition[] value = new Transition[recordCount];
								for (int k = 0; k < recordCount; k++) {
									this.currentItem = new Transition(this);

									TreeNode item = (TreeNode) (entry.getChild(k));
									item.jjtAccept(this, data);

									value[k] = this.currentItem;

									// Clearing currentItem means a comparison found outside an
									// item list has no Transition to add symbols to.
									this.currentItem = null;
								}

								this.addItems(this.currentRule, this.currentKeyword, value);
							} else {
								this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArray(2, "SE20013", new String[] {currentKeyword, currentRule.getName(), String.valueOf(entry.getStartOffset()), String.valueOf(entry.getEndOffset())}));
							}

							break;
						}
					}

					break;
				}
				// Item node. Child 0 is the case and child 1 the item's text. A formula case gives
				// Transition type 0 and a condition case gives type 1.
				case 21: {
					TreeNode head = (TreeNode) (r.getChild(0));
					switch (head.getType()) {
						case 34: {
							this.currentItem.setType(0);

							Formula value = (Formula) (head.getValue());
							// A formula without variables is stored as a Double parsed from its
							// whitespace-free text, so "2 .5" becomes 2.5. A formula with
							// variables is stored as is, and its variable names become the item's
							// symbols.
							if (value.getFormulaType() == 0) {
								String text = head.render(this.context);

								text = TokenPatterns.replacePattern(text, "\\s+", "");

								Double number = new Double(Double.parseDouble(text));

								this.currentItem.setValue(number);
							} else {
								this.currentItem.addSymbols(value.getVariableNames());

								this.currentItem.setValue(value);
							}

							break;
						}
						case 22: {
							this.currentItem.setType(1);

							// A separate holder receives the Condition built by the condition
							// subtree, so the caller's holder is left untouched.
							ValueHolder condition = new ValueHolder(); // condition
							head.jjtAccept(this, condition);

							Condition code = (Condition) (condition.getValue());
							this.currentItem.setValue(code);

							break;
						}
					}

					// The item text is rendered and unescaped for every item, whatever kind of
					// case it has.
					TreeNode body = (TreeNode) (r.getChild(1));
					String text = body.render(this.context);

					text = StringEscaper.toUnescaped(text);

					this.currentItem.setText(text);

					break;
				}
				// Condition wrapper. It visits its single child and passes that child's Condition
				// up to the caller's holder.
				case 22: {
					TreeNode head = (TreeNode) (r.getChild(0));

					ValueHolder cond = new ValueHolder();
					head.jjtAccept(this, cond);

					holder.setValue((Condition) (cond.getValue()));

					break;
				}
				// Builds an ArrayExpression with code 0 over every child's Condition, in order.
				// Node types 24 and 25 do the same with codes 1 and 2.
				case 23: {
					int recordCount = r.getNumChildren();
					Condition[] conditions = new Condition[recordCount];

					for (int i = 0; i < recordCount; i++) {
						TreeNode object = (TreeNode) (r.getChild(i));

						ValueHolder cond = new ValueHolder();
						object.jjtAccept(this, cond);

						conditions[i] = (Condition) (cond.getValue());
					}

					Condition condition = new ArrayExpression(0, conditions);

					holder.setValue(condition);

					break;
				}
				case 24: {
					int recordCount = r.getNumChildren();
					Condition[] conditions = new Condition[recordCount];

					for (int i = 0; i < recordCount; i++) {
						TreeNode object = (TreeNode) (r.getChild(i));

						ValueHolder cond = new ValueHolder();
						object.jjtAccept(this, cond);

						conditions[i] = (Condition) (cond.getValue());
					}

					Condition condition = new ArrayExpression(1, conditions);

					holder.setValue(condition);

					break;
				}
				case 25: {
					int recordCount = r.getNumChildren();
					Condition[] conditions = new Condition[recordCount];

					for (int i = 0; i < recordCount; i++) {
						TreeNode object = (TreeNode) (r.getChild(i));

						ValueHolder cond = new ValueHolder();
						object.jjtAccept(this, cond);

						conditions[i] = (Condition) (cond.getValue());
					}

					Condition condition = new ArrayExpression(2, conditions);

					holder.setValue(condition);

					break;
				}
				// Wraps the single child's Condition in a one-element ArrayExpression with code 3.
				case 26: {
					TreeNode body = (TreeNode) (r.getChild(0));

					ValueHolder cond = new ValueHolder();
					body.jjtAccept(this, cond);

					Condition[] conditions = new Condition[1];
					conditions[0] = (Condition) (cond.getValue());

					Condition condition = new ArrayExpression(3, conditions);

					holder.setValue(condition);

					break;
				}
				// Comparison node with the layout term, operator, term. currentItem must already
				// be set, because the variables of both terms are added to it as symbols.
				case 27: {
					TreeNode term1 = (TreeNode) (r.getChild(0));
					TreeNode opt = (TreeNode) (r.getChild(1));
					TreeNode term2 = (TreeNode) (r.getChild(2));

					// operator node type => operator code
					int operator = -1;
					// Operator node types 28 to 33 map to codes 0 to 5, so type 30 becomes 2. Any
					// other type leaves the code at -1.
					switch (opt.getType()) {
						case 28: {
							operator = 0;

							break;
						}
						case 29: {
							operator = 1;

							break;
						}
						case 30: {
							operator = 2;

							break;
						}
						case 31: {
							operator = 3;

							break;
						}
						case 32: {
							operator = 4;

							break;
						}
						case 33: {
							operator = 5;

							break;
						}
					}

					Formula left = (Formula) (term1.getValue());
					this.currentItem.addSymbols(left.getVariableNames());

					Formula right = (Formula) (term2.getValue());
					this.currentItem.addSymbols(right.getVariableNames());

					Condition condition = new ComparisonCondition(left, operator, right);

					holder.setValue(condition);

					break;
				}
			}
		}

		// Results are delivered through fields and holders, so data is returned unchanged.
		return data;
	}

	/**
	 * Runs checkEntries first so that every later findEntry sees only entries that passed pruning.
	 * It then derives texts, options, field orders, view types, defaults, action rules, alerts and
	 * a summary, and stores them all into a new FieldConfig. Calling it again starts a new
	 * FieldConfig, but entries already pruned stay pruned.
	 */
	public void build() {
		// drops invalid entries
		checkEntries();

		// fieldConfig
		this.form = new FieldConfig();

		Map fields = new HashMap();
		Map outputs = new HashMap();

		// title
		String caption = title;
		// A non-empty title from the constructor takes priority. The option title is used only
		// when that title is null or empty, and only its first value counts.
		if (caption == null || caption.equals("")) {
			Token h = this.findEntry("option", "title");

			if (h != null && h.getType() == 3) {
				String[] value = (String[]) (h.getValue());
				if (value != null && value.length > 0) {
					caption = value[0];
				}
			}
		}

		if (caption != null && !caption.equals("")) {

			// Each run of CR and LF characters becomes one space, so "A\r\nB" becomes "A B".
			String value = caption.replaceAll("[\\r\\n]+", " ");
			form.setName(value);
		}

		// comment
		String usage = this.comment;
		// Same precedence as the title: the option value, found as "comment" or its alias "usage",
		// fills in only a missing constructor comment.
		if (usage == null || usage.equals("")) {
			Token h = this.findEntry("option", "comment");

			if (h != null && h.getType() == 3) {
				String[] value = (String[]) (h.getValue());
				if (value != null && value.length > 0) {
					usage = value[0];
				}
			}
		}

		if (usage != null && !usage.equals("")) {
			StringBuffer buf = new StringBuffer();
			// Rendering errors are collected into this builder's errors, and the rendered text is
			// still set.
			List err = MarkupRenderer.renderPage(this.parent.getLocale(), buf, usage, "1");

			if (err != null) {
				Iterator iter = err.iterator();
				while (iter.hasNext()) {
					ScriptException error = (ScriptException) (iter.next());
					this.addItem(error);
				}
			}

			this.form.setTitle(buf.toString());
		}

		//footnote
		String footer = this.footnote;

		// Same precedence for the footnote, which is rendered with id "3" where the comment used
		// "1".
		if (footer == null || footer.equals("")) {
			Token h = this.findEntry("option", "footnote");

			if (h != null && h.getType() == 3) {
				String[] value = (String[]) (h.getValue());
				if (value != null && value.length > 0) {
					footer = value[0];
				}
			}
		}

		if (footer != null && !footer.equals("")) {
			StringBuffer buf = new StringBuffer();
			List err = MarkupRenderer.renderPage(this.parent.getLocale(), buf, footer, "3");

			if (err != null) {
				Iterator j = err.iterator();
				while (j.hasNext()) {
					ScriptException error = (ScriptException) (j.next());
					this.addItem(error);
				}
			}

			this.form.setPlaceholder(buf.toString());
		}

		// field
		boolean showVariableFormula = false;

		// An option entry, when present, decides alone. Only an identifier equal to "true" in any
		// letter case enables the setting, and an entry of any other token type leaves it false
		// without consulting the registry default. The same rule applies to hideButtonBar and
		// actionInitClickOK below.
		Token showFormulaOption = this.findEntry("option", "showAnonymityFormula");

		if (showFormulaOption != null) {
			if (showFormulaOption.getType() == 2) {
				if (((String) showFormulaOption.getValue()).equalsIgnoreCase("true")) {
					showVariableFormula = true;
				}
			}
		} else {
			// options
			String value = OptionRegistry.getInstance().getOption("option").getDefault("showAnonymityFormula");
			if (value != null) {
				if (value.equalsIgnoreCase("true")) {
					showVariableFormula = true;
				}
			}
		}

		boolean hideButtonBar = false;

		Token option = this.findEntry("option", "hideButtonBar");

		if (option != null) {
			if (option.getType() == 2) {
				if (((String) option.getValue()).equalsIgnoreCase("true")) {
					hideButtonBar = true;
				}
			}
		} else {
			// options
			String value = OptionRegistry.getInstance().getOption("option").getDefault("hideButtonBar");
			if (value != null) {
				if (value.equalsIgnoreCase("true")) {
					hideButtonBar = true;
				}
			}
		}

		// The hideButtonBar result is stored with setRequired.
		this.form.setRequired(hideButtonBar);

		boolean clickOkOnInit = false;

		option = this.findEntry("option", "actionInitClickOK");

		if (option != null) {
			if (option.getType() == 2) {
				if (((String) option.getValue()).equalsIgnoreCase("true")) {
					clickOkOnInit = true;
				}
			}
		} else {
			// options
			String value = OptionRegistry.getInstance().getOption("option").getDefault("actionInitClickOK");
			if (value != null) {
				if (value.equalsIgnoreCase("true")) {
					clickOkOnInit = true;
				}
			}
		}

		// The actionInitClickOK result is stored with setReadOnly.
		this.form.setReadOnly(clickOkOnInit);

		option = this.findEntry("option", "actionInitHideInput");

		// Only the first value counts. It is split on commas, each piece is trimmed, and empty
		// pieces are skipped, so " a, b,,c" yields a, b and c.
		boolean has_error_flag = false;
		if (option != null && option.getType() == 3) {
			String[] value = (String[]) (option.getValue());
			if (value != null && value.length > 0 && StringUtils.isNotBlank(value[0])) {
				String[] keywords = value[0].split(",");
				if (keywords != null && keywords.length > 0) {

					List ids = new ArrayList();
					for (int i = 0; i < keywords.length; i++) {
						if (keywords[i] != null) { // trim
							String keyword = keywords[i].trim();
							if (keyword.length() != 0) {

								// The first name that is not an input reports SE20036 and stops
								// the scan, and then no aliases are set at all.
								if (definitions.getNames().contains(keyword)) {
									ids.add(keyword);
								} else {
									this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArgs(2, "SE20036", "actionInitHideInput", "option"));

									has_error_flag = true;
									break;
								}
							}
						}
					}

					if (!ids.isEmpty() && !has_error_flag) {

						String[] names = new String[ids.size()];
						ids.toArray(names);
						form.setAliases(names);
					}
				}
			}
		}

		// Creates one DataField for each input name. These are the only fields the later steps
		// look up.
		Set names = this.definitions.getNames();

		Iterator i = names.iterator();
		while (i.hasNext()) {
			String name = (String) (i.next());

			DataField field = new DataField(this.parent.getLocale(), this.dataSource, name, this.evalContext);

			fields.put(name, field);
		}

		// Creates a formatter for each output key, unless the output rule marks it with the
		// identifier "hidden" or "hide". Hidden keys never enter outputs and so never appear in
		// the output order.
		Set outputNames = this.definitions.getPatternKeys();
		i = outputNames.iterator();
		while (i.hasNext()) {
			String name = (String) (i.next());

			Token outputEntry = this.findEntry("output", name);

			boolean is_hidden = false;

			if (outputEntry != null) {
				if (outputEntry.getType() == 2) {
					String value = (String) outputEntry.getValue();
					if (value.equalsIgnoreCase("hidden") || value.equalsIgnoreCase("hide")) {
						is_hidden = true;
					}
				}
			}

			if (!is_hidden) {
				ValueFormatter formatter = new ValueFormatter(this.parent.getLocale(), this.dataSource, name);

				outputs.put(name, formatter);
			}
		}

		// Placeholder values become outputs only when showAnonymityFormula is on. Because they are
		// not output keys, naming one in the output rule reports SE20019.
		if (showVariableFormula) {
			Set aliases = this.definitions.getPlaceholderValues();

			i = aliases.iterator();
			while (i.hasNext()) {
				String name = (String) (i.next());

				ValueFormatter alias = new ValueFormatter(this.parent.getLocale(), this.dataSource, name);
				outputs.put(name, alias);
			}
		}

		// Declared input order is the order of the input rule's entries. A name repeated there
		// moves to its last position, so entries a, b, a give [b, a].
		List keysets = new ArrayList(); // declared order

		List vector = (List) this.entriesByKey.get("input");
		if (vector != null) {
			for (Iterator iter = vector.iterator(); iter.hasNext(); ) {
				Token entry = (Token) iter.next();

				String text = entry.getName();
				// The first value of a value-list entry becomes the field's label and the second,
				// if present, its hint; any further values are ignored.
				if (names.contains(text)) {
					keysets.remove(text);
					keysets.add(text);

					if (entry.getType() == 3) {
						String[] label = (String[]) (entry.getValue());
						if (label != null && label.length > 0) {
							DataField field = (DataField) (fields.get(text));

							field.setLabel(label[0]);

							if (label.length > 1) {
								field.setHint(label[1]);
							}
						}
					}
				} else {
					// Names that are not inputs are reported with SE20019 and left out of the
					// order.
					this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArgs(2, "SE20019", text, "input"));
				}
			}
		}

		// Inputs that are not declared follow the declared ones in sorted order. For inputs {a, b,
		// c, d} with c and a declared, the result is [c, a, b, d].
		vector = new ArrayList(); // the rest

		Iterator iter = fields.keySet().iterator();
		int level = keysets.size();
		while (iter.hasNext()) {
			String name = (String) (iter.next());

			boolean occupied = false;

			for (int k = 0; k < level; k++) {
				if (((String) (keysets.get(k))).equals(name)) {
					occupied = true;
					break;
				}
			}

			if (! occupied) {
				vector.add(name);
			}
		}

		String[] declaredNames = new String[keysets.size()];
		keysets.toArray(declaredNames);
		keysets.clear();

		String[] otherNames = new String[vector.size()];
		vector.toArray(otherNames);
		vector.clear();

		Arrays.sort(otherNames); // sort

		String inputOrder[] = new String[declaredNames.length + otherNames.length];

		System.arraycopy(declaredNames, 0, inputOrder, 0, declaredNames.length);
		System.arraycopy(otherNames, 0, inputOrder, declaredNames.length, otherNames.length);

		keysets = new ArrayList();

		// Outputs are ordered the same way as inputs, except that a hidden entry or one without a
		// formatter is never placed.
		vector = (List) this.entriesByKey.get("output");
		if (vector != null) {
			for (Iterator iter_1 = vector.iterator(); iter_1.hasNext(); ) {
				Token entry = (Token) iter_1.next();

				String text = entry.getName();
				if (outputNames.contains(text)) {
					boolean is_hidden = false;
					int type = entry.getType();

					if (type == 2) {
						String value = (String) entry.getValue();
						if (value.equalsIgnoreCase("hidden") || value.equalsIgnoreCase("hide")) {
							is_hidden = true;
						}
					}

					if (!is_hidden && outputs.containsKey(text)) {
						keysets.remove(text);
						keysets.add(text);

						if (entry.getType() == 3) {
							String[] label = (String[]) (entry.getValue());
							if (label != null && label.length > 0) {
								ValueFormatter alias = (ValueFormatter) (outputs.get(text));

								alias.setLabel(label[0]);

								if (label.length > 1) {
									alias.setHint(label[1]);
								}
							}
						}
					}
				} else {
					this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArgs(2, "SE20019", text, "output"));
				}
			}
		}

		vector = new ArrayList();

		iter = outputs.keySet().iterator();
		level = keysets.size();
		while (iter.hasNext()) {
			String name = (String) (iter.next());

			boolean occupied = false;

			for (int k = 0; k < level; k++) {
				if (((String) (keysets.get(k))).equals(name)) {
					occupied = true;
					break;
				}
			}

			if (! occupied) {
				vector.add(name);
			}
		}

		declaredNames = new String[keysets.size()];
		keysets.toArray(declaredNames);
		keysets.clear();

		otherNames = new String[vector.size()];
		vector.toArray(otherNames);
		vector.clear();

		Arrays.sort(otherNames);

		String outputOrder[] = new String[declaredNames.length + otherNames.length];

		System.arraycopy(declaredNames, 0, outputOrder, 0, declaredNames.length);
		System.arraycopy(otherNames, 0, outputOrder, declaredNames.length, otherNames.length);

		// Start building
		for (int j = 0; j < inputOrder.length; j++) {
			// Applies the view rule to each input. The identifiers Integer to String, in any
			// letter case, map to field types 0 to 7; a value list or item list gives type 8.
			DataField field = (DataField) (fields.get(inputOrder[j]));

			Token t = this.findEntry("view", inputOrder[j]);

			if (t == null) {
				// An input without a view entry gets field type -1, and an unrecognized type name
				// leaves the type unchanged.
				field.setFieldType(-1);
			} else {
				int type = t.getType();
				// An identifier that matches none of the type names leaves the field type
				// unchanged.
				if (type == 2) {
					String value = (String) t.getValue();
					if (value != null) {
						if (value.equalsIgnoreCase("Integer")) {
							field.setFieldType(0);
						} else if (value.equalsIgnoreCase("Number")) {
							field.setFieldType(1);
						} else if (value.equalsIgnoreCase("Float")) {
							field.setFieldType(2);
						} else if (value.equalsIgnoreCase("Time")) {
							field.setFieldType(3);
						} else if (value.equalsIgnoreCase("Date")) {
							field.setFieldType(4);
						} else if (value.equalsIgnoreCase("DateTime")) {
							field.setFieldType(5);
						} else if (value.equalsIgnoreCase("GeoPos")) {
							field.setFieldType(6);
						} else if (value.equalsIgnoreCase("String")) {
							field.setFieldType(7);
						}
					}
				} else if (type == 3) {
					field.setFieldType(8);

					String[] value = (String[]) (t.getValue());
					boolean hasUri = false;
					// A single value that HttpRequestSpec.parse accepts is stored in value slot 4
					// as a request, and the field gets no options. Otherwise each value becomes an
					// option whose value is its index, so ["Yes", "No"] yields 0 to Yes and 1 to
					// No.
					if (value != null && value.length == 1) {
						HttpRequestSpec rs = HttpRequestSpec.parse(value[0]);

						if (rs != null) {
							hasUri = true;

							field.setValue(4, rs);
						}
					}

					if (!hasUri) {
						int length = value.length;
						VariableBinding[] labeled = new VariableBinding[length];
						for (int k = 0; k < length; k++) {
							VariableBinding index = new VariableBinding();

							index.setValue(new Integer(k));
							index.setName(value[k]);

							labeled[k] = index;
						}

						field.setOptions(labeled);
					}
				} else if (type == 4) {
					Transition[] code = (Transition[]) (t.getValue());
					boolean has_error_flag_1 = false;

					for (int k = 0; k < code.length; k++) {
						// A condition case (SE20020) or a formula with variables (SE20021) rejects
						// the whole view entry. The entry is also removed from the view list, so
						// later lookups, such as the output loop below, no longer find it.
						if (code[k].getType() == 1) {
							this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArgs(2, "SE20020", inputOrder[j], "view"));

							vector = (List) (this.entriesByKey.get("view"));
							vector.remove(t);

							has_error_flag_1 = true;
							break;
						} else if (code[k].hasSymbols()) {
							this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArgs(2, "SE20021", inputOrder[j], "view"));

							vector = (List) (this.entriesByKey.get("view"));
							vector.remove(t);

							has_error_flag_1 = true;
							break;
						}
					}

					// Each remaining item becomes an option carrying its case value, its text and
					// its symbols.
					if (! has_error_flag_1) {
						field.setFieldType(8);

						int length = code.length;
						VariableBinding[] labeled = new VariableBinding[length];
						for (int k = 0; k < length; k++) {
							VariableBinding index = new VariableBinding();

							index.setValue(code[k].getValue());
							index.setName(code[k].getText());

							index.setNames(code[k].getSymbols());

							labeled[k] = index;
						}

						field.setOptions(labeled);
					}
				}
			}
		}

		// Outputs use the same type mapping as inputs, but a missing view entry leaves the
		// formatter untouched and item lists are not checked here.
		for (int j = 0; j < outputOrder.length; j++) {
			ValueFormatter formatter = (ValueFormatter) (outputs.get(outputOrder[j]));

			Token t = this.findEntry("view", outputOrder[j]);

			if (t != null) {
				int type = t.getType();
				if (type == 2) {
					String value = (String) t.getValue();
					if (value != null) {
						if (value.equalsIgnoreCase("Integer")) {
							formatter.setFieldType(0);
						} else if (value.equalsIgnoreCase("Number")) {
							formatter.setFieldType(1);
						} else if (value.equalsIgnoreCase("Float")) {
							formatter.setFieldType(2);
						} else if (value.equalsIgnoreCase("Time")) {
							formatter.setFieldType(3);
						} else if (value.equalsIgnoreCase("Date")) {
							formatter.setFieldType(4);
						} else if (value.equalsIgnoreCase("DateTime")) {
							formatter.setFieldType(5);
						} else if (value.equalsIgnoreCase("GeoPos")) {
							formatter.setFieldType(6);
						} else if (value.equalsIgnoreCase("String")) {
							formatter.setFieldType(7);
						}
					}
				} else if (type == 3) {
					formatter.setFieldType(8);

					String[] value = (String[]) (t.getValue());
					int length = value.length;
					VariableBinding[] labeled = new VariableBinding[length];
					for (int k = 0; k < length; k++) {
						VariableBinding index = new VariableBinding();

						index.setValue(new Integer(k));
						index.setName(value[k]);

						labeled[k] = index;
					}

					formatter.setOptions(labeled);
				} else if (type == 4) {
					Transition[] code = (Transition[]) (t.getValue());

					formatter.setFieldType(8);

					int length = code.length;
					VariableBinding[] labeled = new VariableBinding[length];

					for (int k = 0; k < length; k++) {
						VariableBinding index = new VariableBinding();

						index.setValue(code[k].getValue());
						index.setName(code[k].getText());

						index.setNames(code[k].getSymbols());

						labeled[k] = index;
					}

					formatter.setOptions(labeled);
				}
			}
		}

		// Page Setup

		// 2-1. input
		for (int j = 0; j < inputOrder.length; j++) {
			Token t = this.findEntry("default", inputOrder[j]);

			DataField field = (DataField) (fields.get(inputOrder[j]));

			// A field that reports value type 4 takes no default, and a default given for it
			// reports SE20032.
			if (field.getValueType() == 4) {
				if (t != null) {
					this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArg(2, "SE20032", inputOrder[j]));
				}
			} else {
				if (t != null) {
					int type = t.getType();
					// Text defaults go to slot 0 and formula defaults to slot 2. From a value list
					// only the first value is used: slot 3 if it parses as a request, otherwise
					// slot 1 as literal text. An empty list is skipped.
					if (type == 1) {
						String value = (String) t.getValue();

						field.setValue(0, value);
					} else if (type == 0) {
						Formula value = (Formula) t.getValue();

						field.setValue(2, value);
					} else if (type == 3) {
						String[] value = (String[]) (t.getValue());
						if (value == null || value.length <= 0) {
							continue;
						}

						HttpRequestSpec rs = HttpRequestSpec.parse(value[0]);
						if (rs != null) {
							field.setValue(3, rs);
						} else {
							field.setValue(1, value[0]);
						}
					}
				}
			}
		}

		// Collects action rules for inputs in inputOrder. Only an item-list action entry is
		// considered.
		ConditionRegistry validator = new ConditionRegistry(inputOrder);

		for (int j = 0; j < inputOrder.length; j++) {

			Token t = this.findEntry("action", inputOrder[j]);

			if (t == null || t.getType() != 4) {
				continue;
			}

			Transition[] items = (Transition[]) (t.getValue());
			boolean hasFormula = false;
			boolean referenceError = false;
			boolean grammarError = false;
			RuleEntry[] value = new RuleEntry[items.length];

			// Items are checked in order, and the first failure ends the loop. Every symbol must
			// be an input name. Each item's text must parse as a VisibilityRuleSet whose names are
			// all inputs and whose reset names do not include the input that owns the action.
			for (int k = 0; k < items.length; k++) {
				if (items[k].hasSymbols()) {
					Set symbols = items[k].getSymbols();
					Iterator iter_1 = symbols.iterator();
					while (iter_1.hasNext()) {
						String name = (String) (iter_1.next());

						boolean found = false;
						for (int m = 0; m < inputOrder.length; m++) {
							if (inputOrder[m].equals(name)) {
								found = true;
								break;
							}
						}

						if (! found) {
							referenceError = true;
							break;
						}
					}

					if (referenceError) {
						break;
					}
				}

				// The RuleEntry is created before the text is parsed, so an entry that later fails
				// still holds a value and tags.
				value[k] = new RuleEntry();
				value[k].setValue(items[k].getValue());
				value[k].setTags(items[k].getSymbols());

				VisibilityRuleSet qu = VisibilityRuleSet.parse(items[k].getText());
				if (qu != null) {

					Set ruleNames = qu.getNames();
					Iterator iter_1 = ruleNames.iterator();
					while (iter_1.hasNext()) {
						String name = (String) (iter_1.next());

						boolean found = false;
						for (int m = 0; m < inputOrder.length; m++) {
							if (inputOrder[m].equals(name)) {
								found = true;
								break;
							}
						}

						if (! found) {
							referenceError = true;
							break;
						}
					}

					if (referenceError) {
						break;
					}

					Set resets = qu.getResetNames();
					iter_1 = resets.iterator();
					while (iter_1.hasNext()) {
						String name = (String) (iter_1.next());
						if (inputOrder[j].equals(name)) {
							grammarError = true;
							break;
						}
					}

					if (grammarError) {
						break;
					}

					value[k].setAction(qu);
				} else {
					hasFormula = true;
					break;
				}
			}

			// When several checks fail, the reset error SE20037 is reported first, then SE20034,
			// then SE20033. Only an action whose items all pass is registered.
			if (grammarError) {
				this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArg(2, "SE20037", inputOrder[j]));
			} else if (!hasFormula) {
				if (!referenceError) {
					validator.register(inputOrder[j], value); // name => RuleEntry[]
				} else {
					this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArg(2, "SE20033", inputOrder[j]));
				}
			} else {
				this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArg(2, "SE20034", inputOrder[j]));
			}
		}

		// 3. alerts
		ValidationChecker checker = null;

		Token alertEntry = this.findEntry("validate", "alert");
		// A checker exists only when validate has an item-list alert. An empty item list yields a
		// checker that has no rules set.
		if (alertEntry != null && alertEntry.getType() == 4) {
			checker = new ValidationChecker(this.evalContext);

			Transition[] items = (Transition[]) (alertEntry.getValue());
			if (items != null) {
				int length = items.length;

				// Each item becomes a rule made from its case value, read as a Condition, its text
				// as the message and its symbols as field names.
				if (length != 0) {
					ValidationRule[] rules = new ValidationRule[length];
					for (int k = 0; k < length; k++) {

						ValidationRule rule = new ValidationRule();
						rule.setCondition((Condition) (items[k].getValue()));
						rule.setMessage(items[k].getText());

						rule.setFieldNames(items[k].getSymbols());

						rules[k] = rule;
					}

					checker.setRules(rules);
				}
			}
		}

		// 4. summary
		SummaryBuilder summary = null;

		// The alias in findEntry means a summary written under "content" is found here as well.
		Token s = this.findEntry("summary", "text");

		if (s != null) {
			// The identifier "remote" asks for a remote summary, which needs a data source whose
			// type is not 0; otherwise SE20031 is reported and no summary is built. Any other
			// identifier also leaves the summary null.
			if (s.getType() == 2) {
				if ("remote".equalsIgnoreCase((String) s.getValue())) {

					if (this.dataSource.getType() == 0) {
						this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArg(2, "SE20031", s.getName()));
					} else {
						summary = new SummaryBuilder(true);
					}
				}
			} else if (s.getType() == 4) {
				// An item list gives a local summary with one rule per item. Each item's text is
				// rendered with id "2_" plus its index, so the third item uses "2_2".
				summary = new SummaryBuilder(false);

				Transition[] items = (Transition[]) (s.getValue());
				if (items != null) {
					int length = items.length;

					if (length != 0) {
						SummaryRule[] rules = new SummaryRule[length];
						for (int k = 0; k < length; k++) {

							SummaryRule rule = new SummaryRule();
							rule.setCondition((Condition) (items[k].getValue()));

							String text = items[k].getText();
							StringBuffer buf = new StringBuffer();

							List err = MarkupRenderer.renderPage(this.parent.getLocale(), buf, text, "2_" + k);

							if (err != null) {
								Iterator iter_1 = err.iterator();
								while (iter_1.hasNext()) {
									ScriptException error = (ScriptException) (iter_1.next());
									this.addItem(error);
								}
							}

							rule.setText(buf.toString());

							rule.setFieldNames(items[k].getSymbols());

							rules[k] = rule;
						}

						summary.setItems(rules);
					}
				}
			}
		}

		if (summary != null) {
			// An identifier decides each setting. summaryUnique is true only for "true", and
			// summaryPosition is 1 only for "bottom", 0 otherwise. Without such an entry the
			// builder keeps its own setting.
			Token p = this.findEntry("option", "summaryUnique");

			if (p != null) {
				if (p.getType() == 2) {
					if (((String) p.getValue()).equalsIgnoreCase("true")) {
						summary.setUnique(true);
					} else {
						summary.setUnique(false);
					}
				}
			}

			p = this.findEntry("option", "summaryPosition");
			if (p != null) {
				if (p.getType() == 2) {
					if (((String) p.getValue()).equalsIgnoreCase("bottom")) {
						summary.setPosition(1);
					} else {
						summary.setPosition(0);
					}
				}
			}
		}

		// Fields and formatters are placed into arrays in the orders computed above.
		DataField[] inputs = new DataField[inputOrder.length];

		for (int j = 0; j < inputs.length; j++) {
			DataField field = (DataField) (fields.get(inputOrder[j]));

			inputs[j] = field;
		}

		form.setInputs(inputs);

		ValueFormatter[] formatters = new ValueFormatter[outputOrder.length];

		for (int j = 0; j < formatters.length; j++) {
			ValueFormatter alias = (ValueFormatter) (outputs.get(outputOrder[j]));

			formatters[j] = alias;
		}

		form.setFormatters(formatters);

		// The validator is set every time build() runs, while the checker and the summary may be
		// null.
		form.setValidator(validator);
		form.setChecker(checker);
		form.setSummary(summary);
	}

	/**
	 * Returns null until build() has run.
	 */
	public FieldConfig getForm()

	{
		return this.form;
	}

}
