/*
 * Walks the option declarations of a parsed script to find the value given for the model setting
 * of the "option" option, and parseModel turns that text into a ModelSpec. visit keeps the current
 * option (from a type 14 node) and setting name (from a type 16 node) in fields so that a nested
 * type 17 node can read them, which relies on parents being visited before their children.
 * parseModel is meant to run after the walk; errors from either step are collected as extras, and
 * a spec is built only when none exist.
 */
package com.renrolin.cdscript;

import com.renrolin.cdscript.error.ErrorFactory;
import com.renrolin.cdscript.parser.SimpleNode;
import com.renrolin.common.StringUtils;

public class ModelOptionVisitor extends PairedListNode {

	private ScriptSource source = null;
	private ScriptOption option = null;
	private String optionName = null;
	private String model = null;
	private ModelSpec spec = null;

	public ModelOptionVisitor(ScriptContext parent, ScriptSource source) {
		super(parent);
		this.source = source;
	}

	/**
	 * Only the first value is kept, and only for the name "model" under the option named "option";
	 * a later match overwrites an earlier one.
	 */
	private void captureModel(ScriptOption option, String oName, String[] vals) {
		if ("option".equals(option.getName())) {
			if ("model".equals(oName)) {
				this.model = vals[0];
			}
		}
	}

	@Override
	public Object visit(SimpleNode node, Object data) {
		TreeNode tnode, valuesNode;
		int type, len, limit, i;
		String name;
		String[] vals;

		if (!this.hasExtras()) {
			tnode = (TreeNode) node;

			type = tnode.getType();

			if (type == 17) {
				// just the option values
				valuesNode = (TreeNode) tnode.getChild(0);
				if (valuesNode.getType() == 18
						&& this.option.hasFlag(this.optionName, 4)) {
					len = valuesNode.getNumChildren();

					// getLimit gives Integer.MAX_VALUE when no limit is set; for "model" the
					// registry sets 1, so with three values given only the first is read and the
					// rest are dropped.
					limit = this.option.getLimit(this.optionName);

					if (len > limit)
						len = limit;

					vals = new String[len];
					i = 0;

					for (; i < len; i++) {
						// Each child is rendered from the source with its quotes and then
						// unescaped, so the literal "abc" becomes abc.
						vals[i] = StringEscaper.toUnescaped(((TreeNode) valuesNode.getChild(i)).render(this.source));
					}

					// remember the model value
					this.captureModel(this.option, this.optionName, vals);
				}
				// values provided, so don't loop any deeper
			} else if (type == 16) {
				this.optionName = ((TreeNode) tnode.getChild(0)).render(this.source);

				valuesNode = (TreeNode) tnode.getChild(1);

				// global options accept any name, others only known ones
				if (this.option.isGlobal()) {
					valuesNode.jjtAccept(this, data);
				} else if (this.option.hasFlagsFor(this.optionName))
					valuesNode.jjtAccept(this, data);
			} else if (type == 14) {
				name = ((TreeNode) tnode.getChild(0)).render(this.source);

				// look up the option
				this.option = OptionRegistry.getInstance().getOption(name);

				// An unknown option name skips the whole body, so no type 16 node is ever visited
				// while option is null.
				if (this.option != null)
					((TreeNode) tnode.getChild(1)).jjtAccept(this, data);
			} else
				tnode.childrenAccept(this, data);
		}

		return data;
	}

	public void parseModel() {
		int type;
		String value = null;
		String tmp;
		int tokIdx;

		// With no model given, the registry default "script" is used, which yields type 0.
		if (this.model == null)
			this.model = OptionRegistry.getInstance().getOption("option").getDefault("model");

		this.model = this.model.trim();

		// default value
		if (this.model.equalsIgnoreCase("script"))
			type = 0;
		else {
			// Example: "post | /save" splits at the first bar into "post" and "/save", giving type
			// 2 with value /save; text with no bar that is not "script" gives -1.
			tokIdx = this.model.indexOf('|');

			if (tokIdx == -1) {
				type = -1;
			} else {
				tmp = this.model.substring(0, tokIdx).trim();

				if (tmp.equalsIgnoreCase("get")) {
					type = 1;
					value = this.model.substring(tokIdx + 1).trim();
				} else if (tmp.equalsIgnoreCase("post")) {
					type = 2;
					value = this.model.substring(tokIdx + 1).trim();
				} else
					type = -1;
			}
		}

		// Type -1 reports the whole model text; a get or post with nothing after the bar reports
		// the empty value instead.
		if (type == -1) {
			this.addExtra(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArray(2,
					"SE20022", new String[] { "model", "option", this.model }));
		} else if ((type == 1 || type == 2)
				&& StringUtils.isEmpty(value))
			this.addExtra(ErrorFactory.getInstance(this.parent.getLocale()).newErrorWithArray(2,
					"SE20023", new String[] { "model", "option", value }));

		// The spec stays null when any extra exists, including ones added during the walk, so
		// callers need to check extras before using getSpec.
		if (!this.hasExtras())
			this.spec = new ModelSpec(type, value);
	}

	public ModelSpec getSpec() {
		return this.spec;
	}

}
