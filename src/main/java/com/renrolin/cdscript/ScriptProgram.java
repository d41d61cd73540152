package com.renrolin.cdscript;

import com.renrolin.cdscript.error.ScriptException;
import com.renrolin.formula4j.Formula;
import com.renrolin.formula4j.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Represents a unit of CDScript that can be compiled, analysed or executed.
 * A program wraps the parsed {@link ScriptSource} as well as all derived
 * artifacts (formulas, configuration, placeholder model) and provides entry
 * points for evaluation and rendering.
 *
 * <p>
 * A program also carries optional <em>group</em>, <em>kind</em> and
 * <em>variant</em> labels.
 * </p>
 */
public class ScriptProgram {
	private ScriptContext context = null;
	private String source = null;
	private ScriptSource script = null;
	private TreeNodePrinter executor = null;
	private Set formulas = null;
	private ModelSpec config = null;
	private PlaceholderRegistry output = null;
	/**
	 * Set after the first compile attempt whether or not it succeeded, so a failed compile is not
	 * retried.
	 */
	private boolean compiled = false;
	private boolean valid = true;
	private List messages = null;
	private List errors = null;

	private String group = null;
	private String kind = null;
	private String variant = null;

	/**
	 * Initialize object.
	 *
	 * @param ctx
	 *            context of script
	 * @param source
	 *            source text of the program
	 */
	public ScriptProgram(ScriptContext ctx, String source) {
		this(ctx, source, null, null, null);
	}

	/**
	 * Initialize object.
	 *
	 * @param ctx
	 *            context of script
	 * @param source
	 *            source text of the program
	 */
	public ScriptProgram(ScriptContext ctx, String source, String grp,
			String knd, String vrt) {
		context = ctx;
		this.source = source;

		group = grp;
		kind = knd;
		variant = vrt;
	}

	/**
	 * Make this print program compiled, it can be executed when this method
	 * return value is true.
	 *
	 * @return whether this print program compiled successfully
	 */
	private synchronized boolean ensureCompiled(NodeListCollector context) {

		// The context parameter is the per-call collector and shadows the field; this.context is
		// the script context. Each step runs only while no earlier step has failed, and the steps
		// must keep this order because each reads the previous one's output.
		if (!compiled) {

			// STEP 1, run lexer
			try {
				// A lexer or compiler failure is recorded as an error and stops all later steps.
				script = Lexer.getInstance().parse(this.context, source);

				// create compiler
				executor = ScriptCompiler.getInstance().compile(this.context,
						script);
			} catch (ScriptException ex) {
				getErrors().add(ex);
				valid = false;
			}

			// STEP 2, run formula collector
			FormulaCollector formulaCollector = null;

			if (valid) {
				formulaCollector = new FormulaCollector(this.context, script);
				TreeNode node = executor.getNode();
				node.jjtAccept(formulaCollector, null);
				formulaCollector.noop();

				// collect messages
				if (formulaCollector.hasItems()) {
					getMessages().addAll(formulaCollector.getItems());
				}

				// collect errors
				if (formulaCollector.hasExtras()) {
					getErrors().addAll(formulaCollector.getExtras());

					valid = false;
				}
			}

			// STEP 3, run option visitor
			ModelOptionVisitor directiveVisitor = null;

			if (valid) {
				// Formulas are kept only when step 2 succeeded; containsHere reads them.
				formulas = formulaCollector.getFormulas();

				directiveVisitor = new ModelOptionVisitor(this.context, script);
				TreeNode node = executor.getNode();
				node.jjtAccept(directiveVisitor, null);

				// parseModel must run before getSpec is read in step 4.
				directiveVisitor.parseModel();

				// collect messages
				if (directiveVisitor.hasItems()) {
					getMessages().addAll(directiveVisitor.getItems());
				}

				// collect errors
				if (directiveVisitor.hasExtras()) {
					getErrors().addAll(directiveVisitor.getExtras());

					valid = false;
				}
			}

			// STEP 4, run collector
			ScriptScanner collector = null;

			if (valid) {
				config = directiveVisitor.getSpec();

				collector = new ScriptScanner(this.context, script, config);
				TreeNode node = executor.getNode();
				// Deferred formulas are only complete after the full traversal, so flushDeferred
				// has to follow it.
				node.jjtAccept(collector, null);

				// recall defer formula
				collector.flushDeferred();

				// collect messages
				if (collector.hasItems()) {
					getMessages().addAll(collector.getItems());
				}

				// collect errors
				if (collector.hasExtras()) {
					getErrors().addAll(collector.getExtras());

					valid = false;
				}
			}

			// assign variables
			if (valid) {
				// The registry is set only after a fully valid compile; otherwise getOutput stays
				// null.
				output = collector.getCollector();
			}

			compiled = true;
		}

		// This runs on every call, so the messages and errors cached from the single compile are
		// handed to each new collector.
		if (context != null) {

			// collect messages
			context.addPrimaryItems(messages);

			// collect errors
			context.addSecondaryItems(errors);
		}

		return valid;
	}

	private List getMessages() {
		if (messages == null) {
			messages = new ArrayList();
		}

		return messages;
	}

	private List getErrors() {
		if (errors == null) {
			errors = new ArrayList();
		}

		return errors;
	}

	/**
	 * Run a calculation with attributes gathered elsewhere.
	 */
	public AttributeCollector evaluate(Evaluator calculator) {

		AttributeCollector context = new AttributeCollector();

		// The calculator runs only after a valid compile; the returned collector still carries the
		// messages and errors.
		if (ensureCompiled(context)) {
			calculator.apply(this, context);
		}

		return context;
	}

	// render with the given handler
	public BindingCollector render(ScriptHandler handler) {
		BindingCollector context = new BindingCollector();

		if (ensureCompiled(context)) {
			handler.handle(this, context);
		}

		return context;
	}

	/**
	 * Get context of script.
	 *
	 * @return context of script
	 */
	public ScriptContext getContext() {
		return context;
	}

	/**
	 * Get source text of the print program.
	 *
	 * @return source text of the print program
	 */
	public String getSource() {
		return source;
	}

	/**
	 * Get group name.
	 *
	 * @return group name
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * Get kind name.
	 *
	 * @return kind name
	 */
	public String getKind() {
		return kind;
	}

	/**
	 * Get variant name.
	 *
	 * @return variant name
	 */
	public String getVariant() {
		return variant;
	}

	/**
	 * Get script source.
	 *
	 * @return script source
	 */
	public ScriptSource getScript() {
		return script;
	}

	/**
	 * Get script executor.
	 *
	 * @return executor
	 */
	public TreeNodePrinter getExecutor() {
		return executor;
	}

	/**
	 * Get whether contain keyword <code>$here</code>. If not be compiled,
	 * return null.
	 *
	 * @return whether contain keyword <code>$here</code>
	 */
	public Boolean containsHere() {
		// null until formula collection has succeeded; otherwise true when any formula uses a
		// function named here with no operands.
		if (formulas != null) {

			boolean here = false;

			Formula f;
			for (Iterator itor = formulas.iterator(); itor.hasNext();) {
				f = (Formula) itor.next();

				Function[] actions = f.copyUniqueTokens();
				if (actions != null) {
					for (int i = 0; i < actions.length; i++) {

						if ("here".equals(actions[i].getName()) // NOI18N
								&& actions[i].arity() == 0) {
							here = true;
							break;
						}
					}

					if (here) {
						break;
					}
				}
			}

			return new Boolean(here);
		}

		return null;
	}

	/**
	 * Get script configuration.
	 *
	 * @return script configuration
	 */
	public ModelSpec getConfig() {
		return config;
	}

	/**
	 * Get script registry.
	 *
	 * @return script registry
	 */
	public PlaceholderRegistry getOutput() {
		return output;
	}

	@Override
	public String toString() {

		// The length is only a capacity estimate. The output is locale|source|group|kind|variant,
		// with absent parts printed as null.
		int len = 9;

		if (source == null) {
			len += 8;
		} else {
			len += source.length();
		}
		len++;

		if (group == null) {
			len += 8;
		} else {
			len += group.length();
		}
		len++;

		if (kind == null) {
			len += 8;
		} else {
			len += kind.length();
		}
		len++;

		if (variant == null) {
			len += 8;
		} else {
			len += variant.length();
		}

		StringBuffer buf = new StringBuffer(len);

		if (context == null) {
			buf.append((String) null);
		} else {
			buf.append(context.getLocale());
		}

		buf.append('|');
		buf.append(source);

		buf.append('|');
		buf.append(group);

		buf.append('|');
		buf.append(kind);

		buf.append('|');
		buf.append(variant);

		return buf.toString();
	}
}
