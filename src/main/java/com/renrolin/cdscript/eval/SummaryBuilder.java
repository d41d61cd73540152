/*
 * Produces summary text for a VariableContext and merges it with MarkupRenderer. The text is
 * either the context's own label, or the texts of the SummaryRules whose fields are all present
 * and whose condition holds. Defaults for uniqueness and position are read once from the option
 * registry when the class loads, and each new instance starts from them.
 */
package com.renrolin.cdscript.eval;

import com.renrolin.cdscript.MarkupRenderer;
import com.renrolin.cdscript.OptionRegistry;
import com.renrolin.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SummaryBuilder {
	private static boolean defaultUnique;
	private static int defaultPosition;
	private boolean useRawText = false;
	private boolean unique = defaultUnique;
	private int position = defaultPosition;
	private SummaryRule[] items = null;

	static {
		String str = OptionRegistry.getInstance().getOption("option").getDefault("summaryUnique");
		defaultUnique = (str != null && str.equalsIgnoreCase("true"));
		str = OptionRegistry.getInstance().getOption("option").getDefault("summaryPosition");
		// Position is 1 only for "bottom" in any letter case; any other value, including a missing
		// option, gives 0.
		defaultPosition = (str != null && str.equalsIgnoreCase("bottom")) ? 1 : 0;
	}

	public SummaryBuilder(boolean useRawText) {
		this.useRawText = useRawText;
	}

	public int getPosition() {
		return this.position;
	}

	public String summarize(VariableContext context) {
		String[] texts = collectMatches(context);
		return MarkupRenderer.mergeHtmlPages(texts);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public void setItems(SummaryRule[] items) {
		this.items = items;
	}

	/**
	 * Returns null rather than an empty array when there is no raw text, no rules, or no match.
	 * Rules are checked in order, and when unique is set only the first matching rule's text is
	 * kept.
	 */
	public String[] collectMatches(VariableContext context) {
		String[] texts = null;
		if (this.useRawText) {
			String rawText = context.getLabel();
			if (!StringUtils.isEmpty(rawText)) {
				texts = new String[1];
				texts[0] = rawText;
			}
		} else if (this.items != null && this.items.length != 0) {
			List list = new ArrayList();
			for (int i = 0; i < this.items.length; i++) {
				SummaryRule item = this.items[i];
				String[] fieldNames = item.getFieldNames();
				Condition condition = item.getCondition();
				if (context.hasAllKeys(fieldNames) && condition.evaluate(context)) {
					list.add(item.getText());
					if (this.unique) {
						break;
					}
				}
			}
			if (list.size() == 0) {
				texts = null;
			} else {
				texts = new String[list.size()];
				list.toArray(texts);
			}
		}
		return texts;
	}
}
