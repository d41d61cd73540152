/*
 * Generates the client-side JavaScript for one page from a parsed option script. As a tree
 * visitor, visit walks option groups, option names and their values, checks each against the
 * OptionRegistry, and stores accepted values as TypedEntry items grouped by option group name;
 * comparison and logical nodes inside value blocks become JavaScript condition text collected in a
 * NameMapping. build must run after the tree has been visited: it prunes invalid groups, derives
 * option flags, input and output order, labels, view types, defaults, request scripts and action
 * bodies, then appends reading, rendering, formatting and trigger code to the script buffer,
 * followed by the helper functions emitted along the way. Problems are reported as items or extras
 * on this node rather than thrown, and the getters return meaningful values only after build.
 */
package com.renrolin.cdscript.html;

import com.renrolin.cdscript.PairedListNode;
import com.renrolin.cdscript.MarkupRenderer;
import com.renrolin.cdscript.ModelSpec;
import com.renrolin.cdscript.OptionRegistry;
import com.renrolin.cdscript.HttpRequestSpec;
import com.renrolin.cdscript.PlaceholderRegistry;
import com.renrolin.cdscript.RenderResult;
import com.renrolin.cdscript.ScriptContext;
import com.renrolin.cdscript.ScriptOption;
import com.renrolin.cdscript.ScriptSource;
import com.renrolin.cdscript.StringEscaper;
import com.renrolin.cdscript.TokenPatterns;
import com.renrolin.cdscript.TreeNode;
import com.renrolin.cdscript.VisibilityRule;
import com.renrolin.cdscript.VisibilityRuleSet;
import com.renrolin.cdscript.parser.SimpleNode;
import com.renrolin.cdscript.error.ErrorFactory;
import com.renrolin.cdscript.error.ScriptException;
import com.renrolin.cdscript.res.ScriptRes;
import com.renrolin.common.StringUtils;
import com.renrolin.formula4j.JsCodeGenerator;
import com.renrolin.formula4j.Formula;
import com.renrolin.formula4j.NameRegistry;
import com.renrolin.formula4j.error.FormulaException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds on PairedListNode so that errors found while visiting or building can be attached with
 * addItem and formula failures with addExtra; visit checks hasExtras before each node, so one
 * recorded extra stops all further visiting of the tree.
 */
public class PageScriptBuilder extends PairedListNode {

    /**
     * Bit set of the helper functions already written to helperCode; each bit matches one branch
     * of emitHelper, so a helper is written at most once per page however many views need it.
     */
    private int emittedHelpers = 0;
    /**
     * Passed to each TreeNode.render call, which turns a node back into source text such as a
     * variable name or a string literal.
     */
    private ScriptSource parseContext = null;
    /**
     * Model description; its getType decides local (0) or remote handling of String outputs and of
     * the remote summary text.
     */
    private ModelSpec remoteConfig = null;
    /**
     * Source of the page's variable names, output patterns and placeholder values, used both for
     * checking option names during visit and for building ids in build.
     */
    private PlaceholderRegistry variables = null;
    /**
     * Passed to JsCodeGenerator.generateFunction when a formula is compiled into a JavaScript
     * function.
     */
    private NameRegistry formulaContext = null;
    private String pageName = null;
    /**
     * Maps variable names to element ids (createId, findId) and to output aliases (createAlias);
     * its prefix is handed to the render, hide and status writers.
     */
    private UidRegistry idMapper = null;
    private String sourceKey = null;
    private String pagePrefix = null;
    /**
     * Collects helper functions and compiled formula functions; build appends it to the end of
     * script as its last step, so every function the script calls is present in the same output.
     */
    private StringBuffer helperCode = null;
    /**
     * The page script, opened by the constructor and completed by build; getScript returns this
     * same buffer.
     */
    private StringBuffer script = null;
    /**
     * Option group being visited; set by a group node and read by the name and value nodes beneath
     * it, so those nodes are only valid when visited inside their group.
     */
    private ScriptOption currentDef = null;
    /**
     * Option name being visited; set by a name/value pair node before its value node is visited,
     * and used as the entry name for whatever that value stores.
     */
    private String currentName = null;
    /**
     * Condition being built for one element of a block list; it is non-null only while that
     * element is visited, and the comparison and logical branches of visit write into it.
     */
    private NameMapping condition = null;
    /**
     * JavaScript text of the current block condition; created when a block element starts and set
     * back to null once its key has been stored.
     */
    private StringBuffer expression = null;
    /**
     * Maps an option group name to its TypedEntry list in the order the entries were visited;
     * findItem reads these lists from the end, so a later entry for the same name wins.
     */
    private Map itemsByKind = null;
    private Map options = null;
    /**
     * Variable name to element id, for every variable in the registry.
     */
    private Map inputIds = null;
    private Map labels = null;
    private Map viewTypes = null;
    /**
     * Default value per input, keyed by element id rather than variable name; each value is
     * JavaScript expression text, not a plain value.
     */
    private Map defaults = null;
    /**
     * Output aliases handed to appendHideResults.
     */
    private Set hiddenOutputs = null;
    /**
     * Output or placeholder name to alias; its keys are the outputs that take part in ordering.
     */
    private Map outputIds = null;
    private Map inputValues = null;
    private Map outputValues = null;
    private Map inputAltValues = null;
    private Map outputAltValues = null;
    /**
     * Variable name to the generated request script that loads that input's options or value.
     */
    private Map actionScripts = null;
    /**
     * Variable name to the generated action code passed to appendAutoTrigger.
     */
    private Map actionBodies = null;
    /**
     * Input names in display order: declared inputs first, then the rest sorted; set by build.
     */
    private String[] inputNames = null;
    private String[] outputNames = null;
    /**
     * Set during build when the generated page needs its script to run, for example for defaults,
     * request scripts or initially hidden inputs.
     */
    private boolean needsScript = false;
    private boolean needsCallbacks = false;
    private boolean needsEvaluator = false;
    private boolean summaryUsesRemote = false;
    private boolean summaryNeedsSync = false;
    private JsScriptBuilder writer = null;

    public PageScriptBuilder(
            ScriptContext parent,
            ScriptSource context,
            ModelSpec remote,
            PlaceholderRegistry vars,
            NameRegistry varRegistry,
            String pageName,
            UidRegistry uidMap,
            String sourceKey,
            String pagePrefix) {
        // The four writer calls open the script in a fixed order, so anything build appends later
        // comes after these sections; the writer is chosen from the parent's locale.
        super(parent);
        this.parseContext = context;
        this.remoteConfig = remote;
        this.variables = vars;
        this.formulaContext = varRegistry;
        this.pageName = pageName;
        this.idMapper = uidMap;
        this.sourceKey = sourceKey;
        this.pagePrefix = pagePrefix;
        this.helperCode = new StringBuffer();
        this.script = new StringBuffer();
        this.writer = JsScriptBuilder.forLocale(parent.getLocale());
        this.writer.appendSetVisible(this.script, pageName);
        this.writer.appendInvokeSubmit(this.script, pageName);
        this.writer.appendGetElementById(this.script, pageName);
        this.writer.appendSetHtml(this.script, pageName);
        this.itemsByKind = new HashMap();
    }

    /**
     * Writes one helper into helperCode the first time its bit is requested. Callers pass one bit
     * at a time; the bit is recorded even when no branch matches, so such a value writes nothing
     * now or later. Example: two Time views both call emitHelper(2), and only the first call
     * writes the number-to-time helper.
     */
    private void emitHelper(int type) {
        if ((this.emittedHelpers & type) == 0) {
            if (type == 0x0001) {
                this.writer.appendTimeToNumber(this.helperCode, this.pageName);
            } else if (type == 0x0002) {
                this.writer.appendNumberToTime(this.helperCode, this.pageName);
            } else if (type == 0x0004) {
                this.writer.appendDateToNumber(this.helperCode, this.pageName);
            } else if (type == 0x0008) {
                this.writer.appendNumberToDate(this.helperCode, this.pageName);
            } else if (type == 0x0010) {
                this.writer.appendDateTimeToNumber(this.helperCode, this.pageName);
            } else if (type == 0x0020) {
                this.writer.appendNumberToDateTime(this.helperCode, this.pageName);
            } else if (type == 0x0040) {
                this.writer.appendGeoPointToNumber(this.helperCode, this.pageName);
            } else if (type == 0x0080) {
                this.writer.appendNumberToGeoPoint(this.helperCode, this.pageName);
            } else if (type == 0x0100) {
                this.writer.appendHashToNumber(this.helperCode, this.pageName);
            } else if (type == 0x0200) {
                this.writer.appendNumberToHash(this.helperCode, this.pageName);
            } else if (type == 0x0400) {
                this.writer.appendNumberParser(this.helperCode, this.pageName);
            } else if (type == 0x0800) {
                this.writer.appendFloatParser(this.helperCode, this.pageName);
            } else if (type == 0x1000) {
                this.writer.appendIntegerParser(this.helperCode, this.pageName);
            }
            this.emittedHelpers |= type;
        }
    }

    /**
     * Stores a compiled formula: the value is the function name returned by generateFunction,
     * which build later calls through appendCall. The entry types used by the add methods are 0
     * formula function, 1 literal, 2 reference, 3 string list and 4 block list.
     */
    private void addExpression(ScriptOption def, String name, String val) {
        TypedEntry item = new TypedEntry(this, 0, name, val);
        itemsFor(def.getName()).add(item);
    }

    private void addBlock(ScriptOption def, String name, NameMapping[] val) {
        TypedEntry item = new TypedEntry(this, 4, name, val);
        itemsFor(def.getName()).add(item);
    }

    private void addArray(ScriptOption def, String name, String[] val) {
        TypedEntry item = new TypedEntry(this, 3, name, val);
        itemsFor(def.getName()).add(item);
    }

    /**
     * Returns the entry list of a group, creating and registering an empty list the first time the
     * group is seen.
     */
    private List itemsFor(String group) {
        List items = (List) this.itemsByKind.get(group);
        if (items == null) {
            items = new ArrayList();
            this.itemsByKind.put(group, items);
        }
        return items;
    }

    private void addLiteral(ScriptOption def, String name, String val) {
        TypedEntry item = new TypedEntry(this, 1, name, val);
        itemsFor(def.getName()).add(item);
    }

    private void addReference(ScriptOption def, String name, String val) {
        TypedEntry item = new TypedEntry(this, 2, name, val);
        itemsFor(def.getName()).add(item);
    }

    /**
     * Drops invalid entries and groups before build reads them: blocks with value-matching
     * conditions in groups that are not global, and groups that lack a required name. Each dropped
     * entry or group adds an error item.
     */
    private void prune() {
        OptionRegistry registry = OptionRegistry.getInstance();
        Iterator groupIter = this.itemsByKind.keySet().iterator();
        while (groupIter.hasNext()) {
            String group = (String) groupIter.next();
            List items = (List) this.itemsByKind.get(group);
            ScriptOption def = registry.getOption(group);
            int idx;
            boolean removeGroup = false;
            // value-matching blocks are only allowed in wildcard groups
            if (!def.isGlobal()) {
                Iterator itemIter = items.iterator();
                while (itemIter.hasNext()) {
                    TypedEntry entry = (TypedEntry) itemIter.next();
                    boolean valid = true;
                    // A block whose condition type is 0 came from a single formula key rather than
                    // a logical expression; one such block invalidates the whole entry.
                    if (entry.getType() == 4) {
                        NameMapping[] blocks = (NameMapping[]) entry.getValue();
                        for (idx = 0; idx < blocks.length; idx++) {
                            if (blocks[idx].getType() == 0) {
                                valid = false;
                                break;
                            }
                        }
                    }
                    if (!valid) {
                        ScriptException error = ErrorFactory.getInstance(
                                this.parent.getLocale()).newErrorWithArgs(
                                2,
                                "SE20018",
                                entry.getName(),
                                group);
                        this.addItem(error);
                        // Removing through the iterator keeps the loop over the same list valid.
                        itemIter.remove();
                    }
                }
                // A group emptied by this check is removed and skips the required-name check
                // below, which would otherwise report it a second time.
                if (items.size() == 0) {
                    groupIter.remove();
                    removeGroup = true;
                }
            }
            if (!removeGroup) {
                // Each required argument lists alternative names separated by '|'; it is met when
                // any non-blank alternative equals the name of an entry in the group. Example:
                // "text|content" is met by an entry named content.
                String[] required = def.getArgs();
                if (required != null) {
                    int size = items.size();
                    String missing = null;
                    for (idx = 0; idx < required.length; idx++) {
                        missing = required[idx];
                        String[] names = missing.split("\\|");
                        boolean found = false;
                        for (int n = 0; n < names.length; n++) {
                            if (StringUtils.isBlank(names[n])) {
                                continue;
                            }
                            for (int k = 0; k < size; k++) {
                                TypedEntry entry = (TypedEntry) items.get(k);
                                if (entry.getName().equals(names[n])) {
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                break;
                            }
                        }
                        if (!found) {
                            break;
                        }
                    }
                    // The loop over required arguments stops at the first unmet one, so idx below
                    // the length means a failure and missing holds that argument; its first
                    // alternative is reported and the whole group removed. Example: required
                    // {"title", "text|content"} with only title present stops at idx 1 and reports
                    // text.
                    if (idx < required.length) {
                        String name = missing.split("\\|")[0];
                        ScriptException error = ErrorFactory.getInstance(
                                this.parent.getLocale()).newErrorWithArgs(
                                2,
                                "SE20017",
                                name,
                                group);
                        this.addItem(error);
                        groupIter.remove();
                    }
                }
            }
        }
    }

    /**
     * Returns the last entry of a group with the given name, or null when the group or the name is
     * absent. In group option the names comment and usage stand for each other, and in group
     * summary text and content do; example: an entry named usage is returned for
     * findItem("option", "comment").
     */
    public TypedEntry findItem(String group, String name) {
        List items = (List) this.itemsByKind.get(group);
        if (items != null) {
            boolean matchComment = "option".equals(group)
                    && ("comment".equals(name) || "usage".equals(name));
            boolean matchText = "summary".equals(group)
                    && ("text".equals(name) || "content".equals(name));
            for (int i = items.size() - 1; i >= 0; i--) {
                TypedEntry item = (TypedEntry) items.get(i);
                String entryName = item.getName();
                boolean matched = false;
                if (matchComment) {
                    if (entryName.equals("comment") || entryName.equals("usage")) {
                        matched = true;
                    }
                } else if (matchText) {
                    if (entryName.equals("text") || entryName.equals("content")) {
                        matched = true;
                    }
                } else if (entryName.equals(name)) {
                    matched = true;
                }
                if (matched) {
                    return item;
                }
            }
        }
        return null;
    }

    // formula types: 0 constant, 2 variable reference, 1 and 3 compiled to a function
    @Override
    public Object visit(SimpleNode nodeWrapper, Object data) {
        // Once any extra has been recorded, every later node is skipped and data returned
        // untouched; no branch changes data.
        if (!this.hasExtras()) {
            TreeNode node = (TreeNode) nodeWrapper;
            int id = node.getType();
            if (id == 0x01
                    || id == 0x05) {
                // nodes of these types produce no output
            } else if (id == 0x1B) {
                // Comparison node: child 0 and child 2 carry Formula values for the two operands
                // and the type of child 1 selects the JavaScript operator.
                TreeNode child1 = (TreeNode) node.getChild(0);
                TreeNode optionNode = (TreeNode) node.getChild(1);
                TreeNode child3 = (TreeNode) node.getChild(2);
                Formula formula = null;
                String operator = null;
                String value = null;
                switch (optionNode.getType()) {
                    case 30:
                        operator = ">=";
                        break;
                    case 29:
                        operator = "!=";
                        break;
                    case 31:
                        operator = "<=";
                        break;
                    case 28:
                        operator = "==";
                        break;
                    case 32:
                        operator = ">";
                        break;
                    case 33:
                        operator = "<";
                        break;
                    default:
                        break;
                }
                // Each operand is written by its formula type: 1 and 3 are compiled into
                // helperCode and called with v, 0 is inlined, 2 becomes v["name"]. Example: left
                // operand variable x, operator node 28 and right constant 5 give v["x"]==5, and x
                // is added to the condition's attributes.
                formula = (Formula) child1.getValue();
                int type = formula.getFormulaType();
                if (type == 3
                        || type == 1) {
                    // append formula as inline script
                    try {
                        value = JsCodeGenerator.getInstance(this.parent.getLocale()).generateFunction(
                                this.formulaContext,
                                this.helperCode,
                                this.pageName,
                                formula);
                    } catch (FormulaException e) {
                        this.addExtra(ErrorFactory.getInstance(this.parent.getLocale()).newError(
                                0,
                                "SE00003"));
                        // A failed compilation appends nothing for this operand, but the operator
                        // and the other operand are still written.
                        value = null;
                    }
                    if (value != null) {
                        JsCodeGenerator.getInstance(this.parent.getLocale()).appendCall(
                                this.expression,
                                "this",
                                value,
                                "v");
                        // add variable names accessed in this formula
                        this.condition.addAttributes(formula.getVariableNames());
                    }
                    // For type 3, when the condition still has no attributes after the call, the
                    // formula's variable names are read again; a failure reading them records
                    // SE00002.
                    if (type == 3 && !this.condition.hasAttributes()) {
                        try {
                            String[] vars = formula.getVariableNames();
                            if (vars != null && vars.length > 0) {
                                this.condition.addAttributes(vars);
                            }
                        } catch (FormulaException e) {
                            this.addExtra(ErrorFactory.getInstance(this.parent.getLocale()).newError(
                                    0,
                                    "SE00002"));
                        }
                    }
                } else if (type == 0) {
                    // A constant is the operand's source text with every whitespace run removed.
                    value = TokenPatterns.replacePattern(
                            child1.render(this.parseContext),
                            "\\s+",
                            "");
                    this.expression.append(value);
                } else if (type == 2) {
                    value = child1.render(this.parseContext);
                    this.expression.append("v[\"");
                    this.expression.append(value);
                    this.expression.append("\"]");
                    // add variable name accessed in this formula
                    this.condition.addAttributes(new String[] {value});
                }
                // The operator is written between the two operands; the right operand below
                // follows the same rules as the left.
                this.expression.append(operator);
                formula = (Formula) child3.getValue();
                type = formula.getFormulaType();
                if (type == 3
                        || type == 1) {
                    // append formula as inline script
                    try {
                        value = JsCodeGenerator.getInstance(this.parent.getLocale()).generateFunction(
                                this.formulaContext,
                                this.helperCode,
                                this.pageName,
                                formula);
                    } catch (FormulaException e) {
                        this.addExtra(ErrorFactory.getInstance(this.parent.getLocale()).newError(
                                0,
                                "SE00003"));
                        value = null;
                    }
                    if (value != null) {
                        JsCodeGenerator.getInstance(this.parent.getLocale()).appendCall(
                                this.expression,
                                "this",
                                value,
                                "v");
                        // add variable names accessed in this formula
                        this.condition.addAttributes(formula.getVariableNames());
                    }
                    if (type == 3 && !this.condition.hasAttributes()) {
                        try {
                            String[] vars = formula.getVariableNames();
                            if (vars != null && vars.length > 0) {
                                this.condition.addAttributes(vars);
                            }
                        } catch (FormulaException e) {
                            this.addExtra(ErrorFactory.getInstance(this.parent.getLocale()).newError(
                                    0,
                                    "SE00002"));
                        }
                    }
                } else if (type == 0) {
                    value = TokenPatterns.replacePattern(
                            child3.render(this.parseContext),
                            "\\s+",
                            "");
                    this.expression.append(value);
                } else if (type == 2) {
                    value = child3.render(this.parseContext);
                    this.expression.append("v[\"");
                    this.expression.append(value);
                    this.expression.append("\"]");
                    // add variable name accessed in this formula
                    this.condition.addAttributes(new String[] {value});
                }
            } else if (id == 0x1A) {
                // Negation wraps the child's text in !( and ).
                TreeNode child = (TreeNode) node.getChild(0);
                this.expression.append('!');
                this.expression.append('(');
                child.jjtAccept(this, data);
                this.expression.append(')');
            } else if (id == 0x19) {
                // All children are joined with && inside one outer pair of parentheses, and a
                // child of type 0x16 gets its own parentheses. Example: children a, b and c give
                // (a&&b&&c).
                this.expression.append('(');
                int m = node.getNumChildren();
                for (int i = 0; i < m; i++) {
                    TreeNode subNode = (TreeNode) node.getChild(i);
                    int subId = subNode.getType();
                    if (subId == 0x16) {
                        this.expression.append('(');
                    }
                    subNode.jjtAccept(this, data);
                    if (subId == 0x16) {
                        this.expression.append(')');
                    }
                    if (i != m - 1) {
                        this.expression.append("&&");
                    }
                }
                this.expression.append(')');
            } else if (id == 0x18) {
                // Children are joined with the JavaScript ^ operator without outer parentheses;
                // children of type 0x16 are still wrapped.
                int m = node.getNumChildren();
                for (int i = 0; i < m; i++) {
                    TreeNode subNode = (TreeNode) node.getChild(i);
                    int subId = subNode.getType();
                    if (subId == 0x16) {
                        this.expression.append('(');
                    }
                    subNode.jjtAccept(this, data);
                    if (subId == 0x16) {
                        this.expression.append(')');
                    }
                    if (i != m - 1) {
                        this.expression.append('^');
                    }
                }
            } else if (id == 0x17) {
                // Children are joined with || without outer parentheses; children of type 0x16 are
                // still wrapped.
                int m = node.getNumChildren();
                for (int i = 0; i < m; i++) {
                    TreeNode subNode = (TreeNode) node.getChild(i);
                    int subId = subNode.getType();
                    if (subId == 0x16) {
                        this.expression.append('(');
                    }
                    subNode.jjtAccept(this, data);
                    if (subId == 0x16) {
                        this.expression.append(')');
                    }
                    if (i != m - 1) {
                        this.expression.append("||");
                    }
                }
            } else if (id == 0x16) {
                // A node of this type has one child; only a nested node of the same type gets
                // extra parentheses.
                TreeNode child = (TreeNode) node.getChild(0);
                int childId = child.getType();
                if (childId == 0x16) {
                    this.expression.append('(');
                    child.jjtAccept(this, data);
                    this.expression.append(')');
                } else {
                    child.jjtAccept(this, data);
                }
            } else if (id == 0x15) {
                // One element of a block list: child 0 is its key, either a formula (0x22) or a
                // logical group (0x16), and child 1 is the string value. A fresh buffer per
                // element keeps keys of neighbouring elements apart.
                this.expression = new StringBuffer();
                TreeNode formulaNode = (TreeNode) node.getChild(0);
                int formulaId = formulaNode.getType();
                if (formulaId == 0x22) {
                    Formula formula = (Formula) formulaNode.getValue();
                    int type = formula.getFormulaType();
                    String value = null;
                    if (type == 3 || type == 1) {
                        // append formula as inline script
                        try {
                            value = JsCodeGenerator.getInstance(this.parent.getLocale()).generateFunction(
                                    this.formulaContext,
                                    this.helperCode,
                                    this.pageName,
                                    formula);
                        } catch (FormulaException e) {
                            this.addExtra(ErrorFactory.getInstance(this.parent.getLocale()).newError(
                                    0,
                                    "SE00003"));
                        }
                        if (value != null) {
                            JsCodeGenerator.getInstance(this.parent.getLocale()).appendCall(
                                    this.expression,
                                    "this",
                                    value,
                                    "v");
                        }
                        if (type == 3) {
                            try {
                                String[] vars = formula.getVariableNames();
                                if (vars != null && vars.length > 0) {
                                    this.condition.addAttributes(vars);
                                }
                            } catch (FormulaException e) {
                                this.addExtra(ErrorFactory.getInstance(this.parent.getLocale()).newError(
                                        0,
                                        "SE00002"));
                            }
                        }
                    } else if (type == 0) {
                        value = TokenPatterns.replacePattern(
                                formulaNode.render(this.parseContext),
                                "\\s+",
                                "");
                        this.expression.append(value);
                    } else if (type == 2) {
                        value = formulaNode.render(this.parseContext);
                        this.expression.append("v[\"");
                        this.expression.append(value);
                        this.expression.append("\"]");
                        // add variable name accessed in this formula
                        this.condition.addAttributes(new String[] {value});
                    }
                    // Type 0 marks a formula key; build turns it into a comparison of s against
                    // the key, while type 1 keys are used as the whole test.
                    this.condition.setType(0);
                } else if (formulaId == 0x16) {
                    formulaNode.jjtAccept(this, data);
                    this.condition.setType(1);
                }
                // A logical key is guarded so it is only evaluated when every variable it reads is
                // defined. Example: attributes {a} and expression v["a"]>1 give the key
                // v["a"]!=undefined&&(v["a"]>1).
                if (formulaId == 0x16 && this.condition.hasAttributes()) {
                    // guard the condition against undefined variables
                    StringBuffer script = new StringBuffer();
                    Set attributes = this.condition.getAttributes();
                    Iterator iter = attributes.iterator();
                    while (iter.hasNext()) {
                        String attrName = (String) iter.next();
                        script.append("v[\"");
                        script.append(attrName);
                        script.append("\"]!=undefined&&");
                    }
                    script.append('(').append(this.expression).append(')');
                    this.condition.setKey(script.toString());
                } else {
                    // condition key
                    this.condition.setKey(this.expression.toString());
                }
                // Cleared so the next block element starts from its own buffer.
                this.expression = null;
                // condition value
                String value = ((TreeNode) node.getChild(1)).render(this.parseContext);
                // The block value is a string literal: it is stored without its quotes, its
                // escapes resolved.
                value = StringEscaper.toUnescaped(value);
                this.condition.setValue(value);
            } else if (id == 0x11) {
                // Value of the current option name; its child's type selects a formula (0x22), a
                // string list (0x12) or a block list (0x14). The option's flags for the name
                // decide which kinds are accepted: 1 formula, 2 reference to a known value, 4
                // list, 8 blocks.
                TreeNode valueNode = (TreeNode) node.getChild(0);
                int valueId = valueNode.getType();
                if (valueId == 0x22) {
                    // Formula values must be variable-free: any variable name reports SE20010 with
                    // the value's offsets and stores nothing.
                    if (this.currentDef.hasFlag(this.currentName, 1)) {
                        Formula formula = (Formula) valueNode.getValue();
                        boolean flag = false;
                        try {
                            // option formulas must not use variables
                            String[] vars = formula.getVariableNames();
                            if (vars != null && vars.length > 0) {
                                flag = true;
                                ScriptException error = ErrorFactory.getInstance(this.parent.getLocale())
                                        .newErrorWithArray(
                                                2,
                                                "SE20010",
                                                new String[] {
                                                        this.currentName,
                                                        this.currentDef.getName(),
                                                        String.valueOf(valueNode.getStartOffset()),
                                                        String.valueOf(valueNode.getEndOffset())});
                                this.addItem(error);
                            }
                        } catch (FormulaException e) {
                            this.addExtra(ErrorFactory.getInstance(this.parent.getLocale()).newError(
                                    0,
                                    "SE00002"));
                        }
                        // Compiled formulas are stored as type 0 entries holding the function
                        // name, constants as literals; a compile failure stores nothing.
                        if (!flag) {
                            int type = formula.getFormulaType();
                            if (type == 3
                                    || type == 1) {
                                // append formula as inline script
                                String value = null;
                                try {
                                    value = JsCodeGenerator.getInstance(this.parent.getLocale()).generateFunction(
                                            this.formulaContext,
                                            this.helperCode,
                                            this.pageName,
                                            formula);
                                } catch (FormulaException e) {
                                    this.addExtra(ErrorFactory.getInstance(this.parent.getLocale()).newError(
                                            0,
                                            "SE00003"));
                                }
                                if (value != null) {
                                    this.addExpression(
                                            this.currentDef,
                                            this.currentName,
                                            value);
                                }
                            } else if (type == 0) {
                                String value = TokenPatterns.replacePattern(
                                        valueNode.render(this.parseContext),
                                        "\\s+",
                                        "");
                                // append constant value
                                this.addLiteral(
                                        this.currentDef,
                                        this.currentName,
                                        value);
                            }
                        }
                    } else if (this.currentDef.hasFlag(this.currentName, 2)) {
                        // A reference must be an identifier and one of the values the option knows
                        // for this name: a non-identifier reports SE20009 and an unknown
                        // identifier SE20015.
                        String value = valueNode.render(this.parseContext);
                        // reference to a value known by the option
                        if (TokenPatterns.matchesPattern(
                                value,
                                "[a-zA-Z_][a-zA-Z_0-9]*")) {
                            if (this.currentDef.hasValue(this.currentName, value)) {
                                this.addReference(
                                        this.currentDef,
                                        this.currentName,
                                        value);
                            } else {
                                ScriptException error = ErrorFactory.getInstance(
                                        this.parent.getLocale()).newErrorWithArray(
                                        2,
                                        "SE20015",
                                        new String[] {
                                                this.currentName,
                                                this.currentDef.getName(),
                                                String.valueOf(valueNode.getStartOffset()),
                                                String.valueOf(valueNode.getEndOffset())});
                                this.addItem(error);
                            }
                        } else {
                            ScriptException error = ErrorFactory.getInstance(
                                    this.parent.getLocale()).newErrorWithArray(
                                    2,
                                    "SE20009",
                                    new String[] {
                                            this.currentName,
                                            this.currentDef.getName(),
                                            String.valueOf(valueNode.getStartOffset()),
                                            String.valueOf(valueNode.getEndOffset())});
                            this.addItem(error);
                        }
                    } else {
                        // A formula-shaped value for a name that accepts neither formulas nor
                        // references is reported as SE20009.
                        ScriptException error = ErrorFactory.getInstance(
                                this.parent.getLocale()).newErrorWithArray(
                                2,
                                "SE20009",
                                new String[] {
                                        this.currentName,
                                        this.currentDef.getName(),
                                        String.valueOf(valueNode.getStartOffset()),
                                        String.valueOf(valueNode.getEndOffset())});
                        this.addItem(error);
                    }
                } else if (valueId == 0x12) {
                    if (this.currentDef.hasFlag(this.currentName, 4)) {
                        // A list longer than the option's limit reports SE20016 but is still
                        // stored, cut to the limit. Example: limit 2 and three strings give one
                        // error and an entry with the first two.
                        int length = valueNode.getNumChildren();
                        int max = this.currentDef.getLimit(this.currentName);
                        if (length > max) {
                            ScriptException error = ErrorFactory.getInstance(
                                    this.parent.getLocale()).newErrorWithArray(
                                    2,
                                    "SE20016",
                                    new String[] {
                                            this.currentName,
                                            this.currentDef.getName(),
                                            String.valueOf(valueNode.getStartOffset()),
                                            String.valueOf(valueNode.getEndOffset())});
                            this.addItem(error);
                            length = max;
                        }
                        String[] strings = new String[length];
                        for (int i = 0; i < length; i++) {
                            TreeNode childNode = (TreeNode) valueNode.getChild(i);
                            String value = childNode.render(this.parseContext);
                            // Each list element is a string literal: it is stored without its
                            // quotes, its escapes resolved.
                            value = StringEscaper.toUnescaped(value);
                            strings[i] = value;
                        }
                        this.addArray(
                                this.currentDef,
                                this.currentName,
                                strings);
                    } else {
                        ScriptException error = ErrorFactory.getInstance(
                                this.parent.getLocale()).newErrorWithArray(
                                2,
                                "SE20012",
                                new String[] {
                                        this.currentName,
                                        this.currentDef.getName(),
                                        String.valueOf(valueNode.getStartOffset()),
                                        String.valueOf(valueNode.getEndOffset())});
                        this.addItem(error);
                    }
                } else if (valueId == 0x14) {
                    if (this.currentDef.hasFlag(this.currentName, 8)) {
                        // Each element is visited with its own new NameMapping, which collects
                        // that element's key, type, value and attributes; the field is cleared
                        // after each element so conditions exist only while their element is
                        // visited.
                        int length = valueNode.getNumChildren();
                        NameMapping[] blocks = new NameMapping[length];
                        for (int i = 0; i < length; i++) {
                            this.condition = new NameMapping(this);
                            TreeNode childNode = (TreeNode) valueNode.getChild(i);
                            childNode.jjtAccept(this, data);
                            blocks[i] = this.condition;
                            this.condition = null;
                        }
                        this.addBlock(
                                this.currentDef,
                                this.currentName,
                                blocks);
                    } else {
                        ScriptException error = ErrorFactory.getInstance(
                                this.parent.getLocale()).newErrorWithArray(
                                2,
                                "SE20013",
                                new String[] {
                                        this.currentName,
                                        this.currentDef.getName(),
                                        String.valueOf(valueNode.getStartOffset()),
                                        String.valueOf(valueNode.getEndOffset())});
                        this.addItem(error);
                    }
                }
            } else if (id == 0x10) {
                // Name/value pair: the value is visited only when the name is accepted, so a
                // rejected pair stores nothing. Global groups that allow multiple entries accept
                // only variable names (else SE20035), other global groups accept variable names or
                // output patterns (else SE20014), and other groups accept names the option has
                // flags for (else SE20008).
                TreeNode nameNode = (TreeNode) node.getChild(0);
                this.currentName = nameNode.render(this.parseContext);
                TreeNode valueNode = (TreeNode) node.getChild(1);
                if (this.currentDef.isGlobal()) {
                    if (this.currentDef.isMultiple()) {
                        // wildcard option group restricted to input names
                        if (this.variables.hasName(this.currentName)) {
                            valueNode.jjtAccept(this, data);
                        } else {
                            ScriptException error = ErrorFactory.getInstance(
                                    this.parent.getLocale()).newErrorWithArray(
                                    2,
                                    "SE20035",
                                    new String[] {
                                            this.currentName,
                                            this.currentDef.getName(),
                                            String.valueOf(nameNode.getStartOffset()),
                                            String.valueOf(nameNode.getEndOffset())});
                            this.addItem(error);
                        }
                    } else {
                        // wildcard option group accepting input or output names
                        if (this.variables.hasName(this.currentName)
                                || this.variables.hasPattern(this.currentName)) {
                            valueNode.jjtAccept(this, data);
                        } else {
                            ScriptException error = ErrorFactory.getInstance(
                                    this.parent.getLocale()).newErrorWithArray(
                                    2,
                                    "SE20014",
                                    new String[] {
                                            this.currentName,
                                            this.currentDef.getName(),
                                            String.valueOf(nameNode.getStartOffset()),
                                            String.valueOf(nameNode.getEndOffset())});
                            this.addItem(error);
                        }
                    }
                } else if (this.currentDef.hasFlagsFor(this.currentName)) {
                    // normal option group
                    valueNode.jjtAccept(this, data);
                } else {
                    ScriptException error = ErrorFactory.getInstance(
                            this.parent.getLocale()).newErrorWithArray(
                            2,
                            "SE20008",
                            new String[] {
                                    this.currentName,
                                    this.currentDef.getName(),
                                    String.valueOf(nameNode.getStartOffset()),
                                    String.valueOf(nameNode.getEndOffset())});
                    this.addItem(error);
                }
            } else if (id == 0x0E) {
                // Option group: the group name selects currentDef from the registry, and an
                // unknown group reports SE20007 and its body is not visited.
                TreeNode nameNode = (TreeNode) node.getChild(0);
                String group = nameNode.render(this.parseContext);
                this.currentDef = OptionRegistry.getInstance().getOption(group);
                if (this.currentDef != null) {
                    TreeNode valueNode = (TreeNode) node.getChild(1);
                    valueNode.jjtAccept(this, data);
                } else {
                    ScriptException error = ErrorFactory.getInstance(
                            this.parent.getLocale()).newErrorWithArray(
                            2,
                            "SE20007",
                            new String[] {
                                    group,
                                    String.valueOf(nameNode.getStartOffset()),
                                    String.valueOf(nameNode.getEndOffset())});
                    this.addItem(error);
                }
            } else {
                // Any other node type only passes the visit on to its children.
                node.childrenAccept(this, data);
            }
        }
        return data;
    }

    /**
     * Returns the zero value text for an input's view type, read from viewTypes, so it is only
     * usable after build has filled that map. No view type gives "0.0", type names match
     * case-insensitively, list and request views give "0", and unknown names or other types give
     * an empty string. Example: a Date view gives 1970-01-01.
     */
    public String defaultValueFor(String key) {
        String value = null;
        Object type = this.viewTypes.get(key);
        if (type == null) {
            value = "0.0";
        } else if (type instanceof String) {
            String str = (String) type;
            if (str.equalsIgnoreCase("Integer")) {
                value = "0";
            } else if (str.equalsIgnoreCase("Number")) {
                value = "0.0";
            } else if (str.equalsIgnoreCase("Float")) {
                value = "0.0";
            } else if (str.equalsIgnoreCase("Time")) {
                value = "00:00:00";
            } else if (str.equalsIgnoreCase("Date")) {
                value = "1970-01-01";
            } else if (str.equalsIgnoreCase("DateTime")) {
                value = "1970-01-01 00:00:00";
            } else if (str.equalsIgnoreCase("GeoPos")) {
                value = "(0.00000N,0.00000E)";
            } else if (str.equalsIgnoreCase("String")) {
                value = "";
            } else {
                value = "";
            }
        } else if (type instanceof String[]) {
            value = "0";
        } else if (type instanceof HttpRequestSpec) {
            value = "0";
        } else {
            value = "";
        }
        return value;
    }

    /**
     * Turns the visited entries into derived maps and the finished script; it must follow the
     * visit of the whole tree, and its steps are ordered because later ones read maps filled by
     * earlier ones, such as inputNames, viewTypes, defaults and actionScripts.
     */
    public void build() {
        // prune
        this.prune();
        // initialize derived options
        this.options = new HashMap();
        this.labels = new HashMap();
        this.inputIds = new HashMap();
        this.outputIds = new HashMap();
        this.viewTypes = new HashMap();
        this.defaults = new HashMap();
        this.hiddenOutputs = new HashSet();
        this.inputValues = new HashMap();
        this.outputValues = new HashMap();
        this.inputAltValues = new HashMap();
        this.outputAltValues = new HashMap();
        this.actionScripts = new HashMap();
        this.actionBodies = new HashMap();

        // put title
        TypedEntry item = this.findItem(
                "option",
                "title");
        // Title, comment and footnote are taken only from string-list entries, using the first
        // element; an empty list stores nothing.
        if (item != null && item.getType() == 3) {
            String[] value = (String[]) item.getValue();
            if (value != null && value.length > 0) {
                this.options.put(
                        "title",
                        value[0]);
            }
        }
        // put comment
        item = this.findItem(
                "option",
                "comment");
        if (item != null && item.getType() == 3) {
            String[] value = (String[]) item.getValue();
            if (value != null && value.length > 0) {
                this.options.put(
                        "comment",
                        value[0]);
            }
        }
        // put footnote
        item = this.findItem(
                "option",
                "footnote");
        if (item != null && item.getType() == 3) {
            String[] value = (String[]) item.getValue();
            if (value != null && value.length > 0) {
                this.options.put(
                        "footnote",
                        value[0]);
            }
        }
        // put showAnonymityFormula
        boolean showAnonymityFormula = false;
        item = this.findItem(
                "option",
                "showAnonymityFormula");
        // A present entry counts as true only when it is a reference equal to "true" ignoring
        // case; a present entry of any other kind yields false without consulting the registry
        // default, which is read only when the entry is absent. Example: no entry and a default of
        // TRUE give true.
        if (item != null) {
            if (item.getType() == 2
                    && ((String) item.getValue()).equalsIgnoreCase("true")) {
                showAnonymityFormula = true;
            }
        } else {
            String value = OptionRegistry.getInstance().getOption("option").getDefault("showAnonymityFormula");
            if (value != null && value.equalsIgnoreCase("true")) {
                showAnonymityFormula = true;
            }
        }
        if (showAnonymityFormula) {
            this.options.put(
                    "showAnonymityFormula",
                    Boolean.TRUE);
        } else {
            this.options.put(
                    "showAnonymityFormula",
                    Boolean.FALSE);
        }
        // summaryUnique follows the same rule; when true, only the first matching summary block is
        // used further down.
        boolean pickUniqueSummary = false;
        item = this.findItem(
                "option",
                "summaryUnique");
        if (item != null) {
            if (item.getType() == 2
                    && ((String) item.getValue()).equalsIgnoreCase("true")) {
                pickUniqueSummary = true;
            }
        } else {
            String value = OptionRegistry.getInstance().getOption("option").getDefault("summaryUnique");
            if (value != null && value.equalsIgnoreCase("true")) {
                pickUniqueSummary = true;
            }
        }
        if (pickUniqueSummary) {
            this.options.put(
                    "summaryUnique",
                    Boolean.TRUE);
        } else {
            this.options.put(
                    "summaryUnique",
                    Boolean.FALSE);
        }
        // put summaryPosition
        boolean showSummaryOnBottom = false;
        item = this.findItem(
                "option",
                "summaryPosition");
        // Only the value bottom, ignoring case, selects the bottom position; anything else,
        // including an entry of another kind, gives top.
        if (item != null) {
            if (item.getType() == 2
                    && ((String) item.getValue()).equalsIgnoreCase("bottom")) {
                showSummaryOnBottom = true;
            }
        } else {
            String value = OptionRegistry.getInstance().getOption("option").getDefault("summaryPosition");
            if (value != null && value.equalsIgnoreCase("bottom")) {
                showSummaryOnBottom = true;
            }
        }
        if (showSummaryOnBottom) {
            this.options.put(
                    "summaryPosition",
                    "bottom");
        } else {
            this.options.put(
                    "summaryPosition",
                    "top");
        }
        // put hideButtonBar
        boolean hideButtonBar = false;
        item = this.findItem(
                "option",
                "hideButtonBar");
        if (item != null) {
            if (item.getType() == 2
                    && ((String) item.getValue()).equalsIgnoreCase("true")) {
                hideButtonBar = true;
            }
        } else {
            String value = OptionRegistry.getInstance().getOption("option").getDefault("hideButtonBar");
            if (value != null && value.equalsIgnoreCase("true")) {
                hideButtonBar = true;
            }
        }
        if (hideButtonBar) {
            this.options.put(
                    "hideButtonBar",
                    Boolean.TRUE);
        } else {
            this.options.put(
                    "hideButtonBar",
                    Boolean.FALSE);
        }

        // put actionInitClickOK
        boolean clickOKButton = false;
        item = this.findItem(
                "option",
                "actionInitClickOK");
        if (item != null) {
            if (item.getType() == 2
                    && ((String) item.getValue()).equalsIgnoreCase("true")) {
                clickOKButton = true;
            }
        } else {
            String value = OptionRegistry.getInstance().getOption("option").getDefault("actionInitClickOK");
            if (value != null && value.equalsIgnoreCase("true")) {
                clickOKButton = true;
            }
        }
        if (clickOKButton) {
            this.options.put("actionInitClickOK",
                    Boolean.TRUE);
        } else {
            this.options.put("actionInitClickOK",
                    Boolean.FALSE);
        }
        // put actionInitHideInput
        item = this.findItem(
                "option",
                "actionInitHideInput");
        if (item != null) {
            if (item.getType() == 3) {
                String[] values = (String[]) item.getValue();
                if (values != null
                        && values.length > 0
                        && StringUtils.isNotBlank(values[0])) {
                    String input = values[0];
                    // The first list element is split on commas, pieces are trimmed and empty ones
                    // skipped. The first piece that is not a variable name reports SE20036 and
                    // drops the whole option. Example: "a, b,,c" with all names known gives [a, b,
                    // c].
                    String[] inputArray = input.split(",");
                    if (inputArray != null && inputArray.length > 0) {
                        List inputs = new ArrayList();
                        boolean hasFaultyInput = false;
                        for (int i = 0; i < inputArray.length; i++) {
                            if (inputArray[i] == null) {
                                continue;
                            }
                            String inputName = inputArray[i].trim();
                            if (inputName.length() != 0) {
                                if (!this.variables.getNames().contains(inputName)) {
                                    ScriptException error = ErrorFactory.getInstance(
                                            this.parent.getLocale()).newErrorWithArgs(
                                            2,
                                            "SE20036",
                                            "actionInitHideInput",
                                            "option");
                                    this.addItem(error);
                                    hasFaultyInput = true;
                                    break;
                                }
                                inputs.add(inputName);
                            }
                        }
                        if (!inputs.isEmpty() && !hasFaultyInput) {
                            String[] initHideInput = new String[inputs.size()];
                            inputs.toArray(initHideInput);
                            this.options.put(
                                    "actionInitHideInput",
                                    initHideInput);
                        }
                    }
                }
            }
        }

        // Every variable gets an element id, whether or not it is declared in the input group.
        Set attributeNames = this.variables.getNames();
        Iterator attributeIter = attributeNames.iterator();
        while (attributeIter.hasNext()) {
            String attrName = (String) attributeIter.next();
            String alias = this.idMapper.createId(attrName);
            this.inputIds.put(
                    attrName,
                    alias);
        }
        Set patterns = this.variables.getPatternKeys();
        attributeIter = patterns.iterator();
        while (attributeIter.hasNext()) {
            String attrName = (String) attributeIter.next();
            item = this.findItem(
                    "output",
                    attrName);
            boolean isHiddenOutput = false;
            // An output whose entry is a reference equal to hidden or hide gets no alias and no
            // output id, so it takes no part in output ordering.
            if (item != null && item.getType() == 2) {
                String value = (String) item.getValue();
                if (value.equalsIgnoreCase("hidden")
                        || value.equalsIgnoreCase("hide")) {
                    isHiddenOutput = true;
                }
            }
            if (!isHiddenOutput) {
                String alias = this.idMapper.createAlias(attrName);
                this.hiddenOutputs.add(alias);
                this.outputIds.put(
                        attrName,
                        alias);
            }
        }
        // With showAnonymityFormula on, placeholder values also get aliases and output ids, so
        // they join the outputs.
        if (showAnonymityFormula) {
            attributeIter = this.variables.getPlaceholderValues().iterator();
            while (attributeIter.hasNext()) {
                String name = (String) attributeIter.next();
                String alias = this.idMapper.createAlias(name);
                this.hiddenOutputs.add(alias);
                this.outputIds.put(
                        name,
                        alias);
            }
        }
        List inputs = new ArrayList();
        List items = (List) this.itemsByKind.get("input");
        if (items != null) {
            Iterator itemIter = items.iterator();
            while (itemIter.hasNext()) {
                item = (TypedEntry) itemIter.next();
                String inputName = item.getName();
                // Declared inputs are ordered by their last entry: removing before adding moves a
                // repeated name to the end. Example: entries a, b, a give order b, a. For list
                // entries the first element is the input's value and the second its alternative
                // value.
                if (attributeNames.contains(inputName)) {
                    inputs.remove(inputName);
                    inputs.add(inputName);
                    int type = item.getType();
                    if (type == 3) {
                        String[] value = (String[]) item.getValue();
                        if (value != null
                                && value.length > 0) {
                            this.inputValues.put(
                                    inputName,
                                    value[0]);
                            if (value.length > 1) {
                                this.inputAltValues.put(
                                        inputName,
                                        value[1]);
                            }
                        }
                    }
                } else {
                    // A declared input that is not a variable name reports SE20019 and takes no
                    // place in the order.
                    ScriptException error = ErrorFactory.getInstance(
                            this.parent.getLocale()).newErrorWithArgs(
                            2,
                            "SE20019",
                            inputName,
                            "input");
                    this.addItem(error);
                }
            }
        }
        // Variables without an input entry are appended after the declared ones in sorted order.
        // Example: variables {a, b, c, d} with declared order [c, a] give inputNames [c, a, b, d].
        List notUsedInputs = new ArrayList();
        Iterator iter = this.inputIds.keySet().iterator();
        int count = inputs.size();
        while (iter.hasNext()) {
            String attrName = (String) iter.next();
            boolean found = false;
            for (int pos = 0; pos < count; pos++) {
                if (((String) inputs.get(pos)).equals(attrName)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                notUsedInputs.add(attrName);
            }
        }
        String[] orderNames = new String[inputs.size()];
        inputs.toArray(orderNames);
        inputs.clear();
        String[] notUsedNames = new String[notUsedInputs.size()];
        notUsedInputs.toArray(notUsedNames);
        notUsedInputs.clear();
        Arrays.sort(notUsedNames);
        this.inputNames = new String[orderNames.length + notUsedNames.length];
        System.arraycopy(orderNames, 0, this.inputNames, 0, orderNames.length);
        System.arraycopy(notUsedNames, 0, this.inputNames, orderNames.length, notUsedNames.length);
        List outputs = new ArrayList();
        items = (List) this.itemsByKind.get("output");
        if (items != null) {
            Iterator itemIter = items.iterator();
            while (itemIter.hasNext()) {
                item = (TypedEntry) itemIter.next();
                String outputName = item.getName();
                // Outputs are ordered the same way as inputs, checked against the output patterns;
                // hidden outputs are skipped and unknown names report SE20019.
                if (patterns.contains(outputName)) {
                    boolean isHiddenOutput = false;
                    int type = item.getType();
                    if (type == 2) {
                        String value = (String) item.getValue();
                        if (value.equalsIgnoreCase("hidden")
                                || value.equalsIgnoreCase("hide")) {
                            isHiddenOutput = true;
                        }
                    }
                    if (!isHiddenOutput) {
                        outputs.remove(outputName);
                        outputs.add(outputName);
                        if (type == 3) {
                            String[] value = (String[]) item.getValue();
                            if (value != null
                                    && value.length > 0) {
                                this.outputValues.put(
                                        outputName,
                                        value[0]);
                                if (value.length > 1) {
                                    this.outputAltValues.put(
                                            outputName,
                                            value[1]);
                                }
                            }
                        }
                    }
                } else {
                    ScriptException error = ErrorFactory.getInstance(
                            this.parent.getLocale()).newErrorWithArgs(
                            2,
                            "SE20019",
                            outputName,
                            "output");
                    this.addItem(error);
                }
            }
        }
        // The unlisted outputs are taken from outputIds, so hidden outputs are missing from
        // outputNames entirely while placeholder outputs added above are included.
        List notUsedOutputs = new ArrayList();
        iter = this.outputIds.keySet().iterator();
        count = outputs.size();
        while (iter.hasNext()) {
            String attrName = (String) iter.next();
            boolean found = false;
            for (int pos = 0; pos < count; pos++) {
                if (((String) outputs.get(pos)).equals(attrName)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                notUsedOutputs.add(attrName);
            }
        }
        orderNames = new String[outputs.size()];
        outputs.toArray(orderNames);
        outputs.clear();
        notUsedNames = new String[notUsedOutputs.size()];
        notUsedOutputs.toArray(notUsedNames);
        notUsedOutputs.clear();
        Arrays.sort(notUsedNames);
        this.outputNames = new String[orderNames.length + notUsedNames.length];
        System.arraycopy(orderNames, 0, this.outputNames, 0, orderNames.length);
        System.arraycopy(notUsedNames, 0, this.outputNames, orderNames.length, notUsedNames.length);
        iter = this.inputIds.keySet().iterator();
        while (iter.hasNext()) {
            String attrName = (String) iter.next();
            // put default label
            String value = (String) this.inputValues.get(attrName);
            // Labels come from the CS41 resource filled with the input's value, or with the
            // variable name when no value was given, and are Unicode-escaped for the script.
            if (value == null) {
                // use variable name
                value = StringEscaper.toUnicodeEscaped(
                        ScriptRes.getInstance(this.parent.getLocale()).getStringWithArg(
                                "CS41",
                                attrName));
            } else {
                value = StringEscaper.toUnicodeEscaped(
                        ScriptRes.getInstance(this.parent.getLocale()).getStringWithArg(
                                "CS41",
                                value));
            }
            this.labels.put(
                    attrName,
                    value);
        }

        for (int i = 0; i < this.inputNames.length; i++) {
            item = this.findItem(
                    "view",
                    this.inputNames[i]);
            if (item != null) {
                int type = item.getType();
                // A reference view is stored as its type name, for example Integer or Date.
                if (type == 2) {
                    String value = (String) item.getValue();
                    if (value != null) {
                        this.viewTypes.put(
                                this.inputNames[i],
                                value);
                    }
                } else if (type == 3) {
                    String[] value = (String[]) item.getValue();
                    this.viewTypes.put(
                            this.inputNames[i],
                            value);
                    // A one-element list that parses as a request spec replaces the stored list
                    // with the spec and produces a script that loads the input's options, turning
                    // on needsCallbacks, needsEvaluator and needsScript.
                    if (value != null && value.length == 1) {
                        HttpRequestSpec http = HttpRequestSpec.parse(value[0]);
                        if (http != null) {
                            this.viewTypes.put(
                                    this.inputNames[i],
                                    http);
                            this.needsCallbacks = true;
                            this.needsEvaluator = true;
                            StringBuffer buffer = new StringBuffer();
                            String inputId = this.idMapper.findId(this.inputNames[i]);
                            buffer.append("this.fz(this.g(\"");
                            buffer.append(inputId);
                            buffer.append("\"),-1);");
                            buffer.append("this.ar(\"");
                            buffer.append(http.getUrl());
                            buffer.append("\",arp+\"");
                            buffer.append(this.inputNames[i]);
                            buffer.append("\",");
                            if (http.isPost()) {
                                buffer.append("true");
                            } else {
                                buffer.append("false");
                            }
                            // The generated callback parses the response as JSON, using eval when
                            // JSON.parse is missing, and on success replaces the select element's
                            // options with data.list, each index as its option value. data.select
                            // is applied only when it is an integer within the list's range, and a
                            // failure carrying exception and outdated stores that message on ts.
                            buffer.append(",function(r,t){");
                            buffer.append("var d=false;");
                            buffer.append("var o=ts.g(\"").append(inputId).append("\");");
                            buffer.append("if(r==0){");
                            buffer.append("var j;");
                            buffer.append("try{j=(!!JSON&&!!JSON.parse)?JSON.parse(t):eval(\"(\"+t+\")\");}catch(e){}");
                            buffer.append("if(typeof j!=\"object\"){j={};}");
                            buffer.append("if(j.success){");
                            buffer.append("if(j.data!=undefined){");
                            buffer.append("o.innerHTML=\"\";");
                            buffer.append("var l=j.data.list;");
                            buffer.append("if(!!l&&l.length>0){");
                            buffer.append("for(var i=0;i<l.length;i++){");
                            buffer.append("var p=document.createElement(\"OPTION\");");
                            buffer.append("p.value=String(i);");
                            buffer.append("p.text=l[i];");
                            buffer.append("o.options.add(p);");
                            buffer.append("}");
                            buffer.append("var s=j.data.select;");
                            buffer.append("if((typeof s)==\"number\"&&parseInt(s)==s&&s>=0&&s<l.length){");
                            buffer.append("o.selectedIndex=s;");
                            buffer.append("}");
                            buffer.append("d=true;");
                            buffer.append("}");
                            buffer.append("}");
                            buffer.append("}else{");
                            buffer.append("if(j.exception&&j.outdated){ts.od=true;ts.odm=j.exception;}");
                            buffer.append("}");
                            buffer.append("}");
                            buffer.append("ts.fz(o,d?0:1);");
                            buffer.append("if(arf){arf(\"").append(this.inputNames[i]).append("\",d);}");
                            buffer.append("},true);");
                            this.actionScripts.put(
                                    this.inputNames[i],
                                    buffer.toString());
                            this.needsScript = true;
                        }
                    }
                } else if (type == 4) {
                    // Block views must be plain value matches: a logical block reports SE20020 and
                    // one reading variables reports SE20021, and either removes the entry from the
                    // view group so later view lookups no longer find it; otherwise the block
                    // values become the view's list of choices.
                    NameMapping[] blocks = (NameMapping[]) item.getValue();
                    boolean remove = false;
                    for (int j = 0; j < blocks.length; j++) {
                        if (blocks[j].getType() == 1) {
                            ScriptException error = ErrorFactory.getInstance(
                                    this.parent.getLocale()).newErrorWithArgs(
                                    2,
                                    "SE20020",
                                    this.inputNames[i],
                                    "view");
                            this.addItem(error);
                            List list = (List) itemsByKind.get("view");
                            list.remove(item);
                            remove = true;
                            break;
                        } else if (blocks[j].hasAttributes()) {
                            ScriptException error = ErrorFactory.getInstance(
                                    this.parent.getLocale()).newErrorWithArgs(
                                    2,
                                    "SE20021",
                                    this.inputNames[i],
                                    "view");
                            this.addItem(error);
                            List list = (List) itemsByKind.get("view");
                            list.remove(item);
                            remove = true;
                            break;
                        }
                    }
                    if (!remove) {
                        String[] list = new String[blocks.length];
                        for (int j = 0; j < list.length; j++) {
                            list[j] = blocks[j].getValue();
                        }
                        this.viewTypes.put(
                                this.inputNames[i],
                                list);
                    }
                }
            }
        }

        for (int i = 0; i < this.inputNames.length; i++) {
            item = this.findItem(
                    "default",
                    this.inputNames[i]);
            Object type = this.viewTypes.get(
                    this.inputNames[i]);
            // Inputs whose view is a request spec get no default at all, and a given default
            // reports SE20032.
            if (type != null && type instanceof HttpRequestSpec) {
                if (item != null) {
                    // values loaded by request take no default
                    ScriptException error = ErrorFactory.getInstance(
                            this.parent.getLocale()).newErrorWithArg(
                            2,
                            "SE20032",
                            this.inputNames[i]);
                    this.addItem(error);
                }
            } else {
                String name = this.idMapper.findId(this.inputNames[i]);
                if (item != null) {
                    int itemType = item.getType();
                    // A literal default is stored as is for untyped, Integer, Number, Float and
                    // list views; Time, Date, DateTime, GeoPos and String views wrap it in a
                    // conversion call and emit that helper. Example: a Time view with default 3600
                    // stores this.n2t(3600). Any other view name stores no default.
                    if (itemType == 1) {
                        String value = (String) item.getValue();
                        Object typeName = this.viewTypes.get(this.inputNames[i]);
                        if (typeName == null) {
                            // put default value as it is
                            this.defaults.put(
                                    name,
                                    value);
                            this.needsScript = true;
                        } else if (typeName instanceof String) {
                            String str = (String) typeName;
                            if (str.equalsIgnoreCase("Integer")) {
                                // put default value as it is
                                this.defaults.put(
                                        name,
                                        value);
                                this.needsScript = true;
                            } else if (str.equalsIgnoreCase("Number")) {
                                // put default value as it is
                                this.defaults.put(
                                        name,
                                        value);
                                this.needsScript = true;
                            } else if (str.equalsIgnoreCase("Float")) {
                                // put default value as it is
                                this.defaults.put(
                                        name,
                                        value);
                                this.needsScript = true;
                            } else if (str.equalsIgnoreCase("Time")) {
                                // convert number to time
                                this.emitHelper(2);
                                StringBuffer buffer = new StringBuffer();
                                buffer.append("this.n2t(").append(value).append(")");
                                this.defaults.put(
                                        name,
                                        buffer.toString());
                                this.needsScript = true;
                            } else if (str.equalsIgnoreCase("Date")) {
                                // convert number to date
                                this.emitHelper(8);
                                StringBuffer buffer = new StringBuffer();
                                buffer.append("this.n2d(").append(value).append(")");
                                this.defaults.put(
                                        name,
                                        buffer.toString());
                                this.needsScript = true;
                            } else if (str.equalsIgnoreCase("DateTime")) {
                                // convert number to datetime
                                this.emitHelper(32);
                                StringBuffer buffer = new StringBuffer();
                                buffer.append("this.n2dt(").append(value).append(")");
                                this.defaults.put(
                                        name,
                                        buffer.toString());
                                this.needsScript = true;
                            } else if (str.equalsIgnoreCase("GeoPos")) {
                                // convert number to geopos
                                this.emitHelper(128);
                                StringBuffer buffer = new StringBuffer();
                                buffer.append("this.n2gp(").append(value).append(")");
                                this.defaults.put(
                                        name,
                                        buffer.toString());
                                this.needsScript = true;
                            } else if (str.equalsIgnoreCase("String")) {
                                // convert number to hash
                                this.emitHelper(512);
                                StringBuffer buffer = new StringBuffer();
                                buffer.append("this.n2s(").append(value).append(")");
                                this.defaults.put(
                                        name,
                                        buffer.toString());
                                this.needsScript = true;
                            }
                        } else if (typeName instanceof String[]) {
                            // put default value as a constant number
                            this.defaults.put(
                                    name,
                                    value);
                            this.needsScript = true;
                        }
                    } else if (itemType == 0) {
                        // the default is a compiled formula
                        String value = (String) item.getValue();
                        Object typeName = this.viewTypes.get(this.inputNames[i]);
                        if (typeName == null) {
                            StringBuffer buffer = new StringBuffer();
                            JsCodeGenerator.getInstance(this.parent.getLocale()).appendCall(
                                    buffer,
                                    "this",
                                    value,
                                    "null");
                            this.defaults.put(
                                    name,
                                    buffer.toString());
                            this.needsScript = true;
                        } else if (typeName instanceof String) {
                            String str = (String) typeName;
                            if (str.equalsIgnoreCase("Integer")) {
                                StringBuffer buffer = new StringBuffer();
                                JsCodeGenerator.getInstance(this.parent.getLocale()).appendCall(
                                        buffer,
                                        "this",
                                        value,
                                        "null");
                                this.defaults.put(
                                        name,
                                        buffer.toString());
                                this.needsScript = true;
                            } else if (str.equalsIgnoreCase("Number")) {
                                StringBuffer buffer = new StringBuffer();
                                JsCodeGenerator.getInstance(this.parent.getLocale()).appendCall(
                                        buffer,
                                        "this",
                                        value,
                                        "null");
                                this.defaults.put(
                                        name,
                                        buffer.toString());
                                this.needsScript = true;
                            } else if (str.equalsIgnoreCase("Float")) {
                                StringBuffer buffer = new StringBuffer();
                                JsCodeGenerator.getInstance(this.parent.getLocale()).appendCall(
                                        buffer,
                                        "this",
                                        value,
                                        "null");
                                this.defaults.put(
                                        name,
                                        buffer.toString());
                                this.needsScript = true;
                            } else if (str.equalsIgnoreCase("Time")) {
                                // convert number to time
                                this.emitHelper(2);
                                StringBuffer buffer = new StringBuffer();
                                buffer.append("this.n2t(");
                                JsCodeGenerator.getInstance(this.parent.getLocale()).appendCall(
                                        buffer,
                                        "this",
                                        value,
                                        "null");
                                buffer.append(")");
                                this.defaults.put(
                                        name,
                                        buffer.toString());
                                this.needsScript = true;
                            } else if (str.equalsIgnoreCase("Date")) {
                                // convert number to date
                                this.emitHelper(8);
                                StringBuffer buffer = new StringBuffer();
                                buffer.append("this.n2d(");
                                JsCodeGenerator.getInstance(this.parent.getLocale()).appendCall(
                                        buffer,
                                        "this",
                                        value,
                                        "null");
                                buffer.append(")");
                                this.defaults.put(
                                        name,
                                        buffer.toString());
                                this.needsScript = true;
                            } else if (str.equalsIgnoreCase("DateTime")) {
                                // convert number to datetime
                                this.emitHelper(32);
                                StringBuffer buffer = new StringBuffer();
                                buffer.append("this.n2dt(");
                                JsCodeGenerator.getInstance(this.parent.getLocale()).appendCall(
                                        buffer,
                                        "this",
                                        value,
                                        "null");
                                buffer.append(")");
                                this.defaults.put(
                                        name,
                                        buffer.toString());
                                this.needsScript = true;
                            } else if (str.equalsIgnoreCase("GeoPos")) {
                                // convert number to geopos
                                this.emitHelper(128);
                                StringBuffer buffer = new StringBuffer();
                                buffer.append("this.n2gp(");
                                JsCodeGenerator.getInstance(this.parent.getLocale()).appendCall(
                                        buffer,
                                        "this",
                                        value,
                                        "null");
                                buffer.append(")");
                                this.defaults.put(
                                        name,
                                        buffer.toString());
                                this.needsScript = true;
                            } else if (str.equalsIgnoreCase("String")) {
                                // convert number to hash
                                this.emitHelper(512);
                                StringBuffer buffer = new StringBuffer();
                                buffer.append("this.n2s(");
                                JsCodeGenerator.getInstance(this.parent.getLocale()).appendCall(
                                        buffer,
                                        "this",
                                        value,
                                        "null");
                                buffer.append(")");
                                this.defaults.put(
                                        name,
                                        buffer.toString());
                                this.needsScript = true;
                            }
                        } else if (typeName instanceof String[]) {
                            StringBuffer buffer = new StringBuffer();
                            JsCodeGenerator.getInstance(this.parent.getLocale()).appendCall(
                                    buffer,
                                    "this",
                                    value,
                                    "null");
                            this.defaults.put(
                                    name,
                                    buffer.toString());
                            this.needsScript = true;
                        }
                    } else if (itemType == 3) {
                        String[] urls = (String[]) item.getValue();
                        // A list default whose first element parses as a request spec gets a load
                        // script that sets the input's value from data; otherwise that element is
                        // stored as a quoted, Unicode-escaped string. Example: ["abc"] stores
                        // "abc" in quotes, and an empty string does not set needsScript.
                        if (urls != null && urls.length > 0) {
                            HttpRequestSpec http = HttpRequestSpec.parse(urls[0]);
                            if (http != null) {
                                this.needsCallbacks = true;
                                this.needsEvaluator = true;
                                StringBuffer buffer = new StringBuffer();
                                buffer.append("this.fz(this.g(\"");
                                buffer.append(name);
                                buffer.append("\"),-1);");
                                buffer.append("this.ar(\"");
                                buffer.append(http.getUrl());
                                buffer.append("\",arp+\"");
                                buffer.append(this.inputNames[i]);
                                buffer.append("\",");
                                if (http.isPost()) {
                                    buffer.append("true");
                                } else {
                                    buffer.append("false");
                                }
                                buffer.append(",function(r,t){");
                                buffer.append("var d=false;");
                                buffer.append("var o=ts.g(\"").append(name).append("\");");
                                buffer.append("if(r==0){");
                                buffer.append("var j;");
                                buffer.append("try{j=(!!JSON&&!!JSON.parse)?JSON.parse(t):eval(\"(\"+t+\")\");}catch(e){}");
                                buffer.append("if(typeof j!=\"object\"){j={};}");
                                buffer.append("if(j.success){");
                                buffer.append("if(j.data!=undefined){");
                                buffer.append("o.value=String(j.data);");
                                buffer.append("d=true;");
                                buffer.append("}");
                                buffer.append("}else{");
                                buffer.append("if(j.exception&&j.outdated){ts.od=true;ts.odm=j.exception;}");
                                buffer.append("}");
                                buffer.append("}");
                                buffer.append("ts.fz(o,d?0:1);");
                                buffer.append("if(arf){arf(\"").append(this.inputNames[i]).append("\",d);}");
                                buffer.append("},true);");
                                this.actionScripts.put(
                                        this.inputNames[i],
                                        buffer.toString());
                                this.needsScript = true;
                            } else {
                                // put default value as a quoted string
                                StringBuffer buffer = new StringBuffer();
                                buffer.append('"');
                                StringEscaper.appendUnicodeEscaped(buffer, urls[0]);
                                buffer.append('"');
                                this.defaults.put(
                                        name,
                                        buffer.toString());
                                // a non-empty value needs the script to set it
                                String value = urls[0];
                                if (value.length() != 0) {
                                    this.needsScript = true;
                                }
                            }
                        }
                    }
                } else {
                    // no default given, use the zero value of the view type
                    String value = this.defaultValueFor(this.inputNames[i]);
                    StringBuffer buffer = new StringBuffer();
                    buffer.append('"').append(value).append('"');
                    this.defaults.put(
                            name,
                            buffer.toString());
                }
            }
        }

        // outputs viewed as String, collected only for non-local models
        Set stringOutputs = null;
        // stringOutputs stays null for a local model (type 0). Only remote models pass along outputs
        // viewed as String.
        if (this.remoteConfig.getType() != 0) {
            stringOutputs = new HashSet();
            for (int i = 0; i < this.outputNames.length; i++) {
                item = this.findItem(
                        "view",
                        this.outputNames[i]);
                if (item != null && item.getType() == 2) {
                    String value = (String) item.getValue();
                    if (value != null
                            && value.equalsIgnoreCase("String")) {
                        // Only outputs whose view is the reference String are collected, and
                        // appendSetOutputs receives this set.
                        stringOutputs.add(this.outputNames[i]);
                    }
                }
            }
        }

        // check for action
        boolean actionNeedsCallbacks = false;
        // For each input with a block-list action, the code builds if(n=="name"){...} with one
        // test per block, each ending in return, so the first matching block wins. Error code 1
        // means unparsable visibility rules (SE20034), 2 an unknown input name (SE20033), 3 a
        // reset of the action's own input (SE20037); any error drops the whole action.
        for (int i = 0; i < this.inputNames.length; i++) {
            item = this.findItem(
                    "action",
                    this.inputNames[i]);
            if (item != null) {
                if (item.getType() == 4) {
                    int errorCode = 0;
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("if(n==\"");
                    buffer.append(this.inputNames[i]);
                    buffer.append("\"){");
                    NameMapping[] blocks = (NameMapping[]) item.getValue();
                    for (int j = 0; j < blocks.length; j++) {
                        // Variables read by a block's condition must all be input names, otherwise
                        // the action is treated as referring to outdated names.
                        if (blocks[j].hasAttributes()) {
                            // search for referenced input names
                            Iterator nameIter = blocks[j].getAttributes().iterator();
                            boolean foundReferenceName = true;
                            while (nameIter.hasNext()) {
                                String attrName = (String) nameIter.next();
                                boolean foundName = false;
                                for (int k = 0; k < this.inputNames.length; k++) {
                                    if (this.inputNames[k].equals(attrName)) {
                                        foundName = true;
                                        break;
                                    }
                                }
                                if (!foundName) {
                                    foundReferenceName = false;
                                    break;
                                }
                            }
                            if (!foundReferenceName) {
                                // outdated reference
                                errorCode = 2;
                                break;
                            }
                        }
                        int conditionType = blocks[j].getType();
                        // A value-match block compares s with its key after checking s is defined;
                        // a logical block uses its key as the test.
                        if (conditionType == 0) {
                            buffer.append("if(s!=undefined&&s==");
                            buffer.append(blocks[j].getKey());
                            buffer.append(")");
                        } else if (conditionType == 1) {
                            buffer.append("if(");
                            buffer.append(blocks[j].getKey());
                            buffer.append(")");
                        }
                        buffer.append("{");
                        // The block value is parsed as visibility rules; every name in them must
                        // be an input, and none of the reset names may be the input that owns the
                        // action.
                        VisibilityRuleSet clause = VisibilityRuleSet.parse(blocks[j].getValue());
                        if (clause == null) {
                            // illegal script
                            errorCode = 1;
                            break;
                        }
                        // check for unknown names
                        Iterator nameIter = clause.getNames().iterator();
                        boolean foundReference = true;
                        while (nameIter.hasNext()) {
                            String attrName = (String) nameIter.next();
                            boolean foundName = false;
                            for (int k = 0; k < this.inputNames.length; k++) {
                                if (this.inputNames[k].equals(attrName)) {
                                    foundName = true;
                                    break;
                                }
                            }
                            if (!foundName) {
                                foundReference = false;
                                break;
                            }
                        }
                        if (!foundReference) {
                            errorCode = 2;
                            break;
                        }
                        // an action must not reset its own input
                        Iterator resetNameIter = clause.getResetNames().iterator();
                        boolean existResetName = false;
                        while (resetNameIter.hasNext()) {
                            String attrName = (String) resetNameIter.next();
                            if (this.inputNames[i].equals(attrName)) {
                                existResetName = true;
                                break;
                            }
                        }
                        if (existResetName) {
                            errorCode = 3;
                            break;
                        }
                        VisibilityRule[] rules = clause.getRules();
                        for (int k = 0; k < rules.length; k++) {
                            VisibilityRule rule = rules[k];
                            int action = rule.getAction();
                            String[] names = rule.getNames();
                            // Action 0 passes each listed input's _tr element with true, and
                            // action 1 with false.
                            if (action == 0) {
                                // show listed
                                for (int l = 0; l < names.length; l++) {
                                    String attrName = names[l];
                                    String name = this.idMapper.findId(attrName);
                                    buffer.append("this.d(this.g(\"");
                                    buffer.append(name);
                                    buffer.append("_tr\"),true);");
                                }
                            } else if (action == 1) {
                                // hide listed
                                for (int l = 0; l < names.length; l++) {
                                    String attrName = names[l];
                                    String name = this.idMapper.findId(attrName);
                                    buffer.append("this.d(this.g(\"");
                                    buffer.append(name);
                                    buffer.append("_tr\"),false);");
                                }
                            } else if (action == 2) {
                                // show only listed
                                for (int l = 0; l < this.inputNames.length; l++) {
                                    String attrName = this.inputNames[l];
                                    String name = this.idMapper.findId(attrName);
                                    buffer.append("this.d(this.g(\"");
                                    buffer.append(name);
                                    buffer.append("_tr\"),");
                                    boolean foundName = false;
                                    for (int m = 0; m < names.length; m++) {
                                        if (this.inputNames[l].equals(names[m])) {
                                            buffer.append("true");
                                            foundName = true;
                                            break;
                                        }
                                    }
                                    if (!foundName) {
                                        buffer.append("false");
                                    }
                                    buffer.append(");");
                                }
                            } else if (action == 3) {
                                // hide only listed
                                for (int l = 0; l < this.inputNames.length; l++) {
                                    String attrName = this.inputNames[l];
                                    String name = this.idMapper.findId(attrName);
                                    buffer.append("this.d(this.g(\"");
                                    buffer.append(name);
                                    buffer.append("_tr\"),");
                                    boolean foundName = false;
                                    for (int m = 0; m < names.length; m++) {
                                        if (this.inputNames[l].equals(names[m])) {
                                            buffer.append("false");
                                            foundName = true;
                                            break;
                                        }
                                    }
                                    if (!foundName) {
                                        buffer.append("true");
                                    }
                                    buffer.append(");");
                                }
                            } else if (action == 4) {
                                // reset listed
                                Map reloadScripts = new HashMap();
                                // Reset assigns each listed input's default expression, except
                                // inputs with a request script, which are collected to be loaded
                                // again.
                                for (int l = 0; l < names.length; l++) {
                                    String actionScript = (String) this.actionScripts.get(names[l]);
                                    if (actionScript == null) {
                                        String name = this.idMapper.findId(names[l]);
                                        String value = String.valueOf(this.defaults.get(name));
                                        buffer.append("this.g(\"");
                                        buffer.append(name);
                                        buffer.append("\").value=");
                                        buffer.append(value);
                                        buffer.append(";");
                                    } else {
                                        reloadScripts.put(names[l], actionScript);
                                    }
                                }
                                // With reloads, the _ok_bt and _rs_bt elements of the page prefix
                                // are passed to this.fz with -1 first. The generated callback
                                // records each reloaded name's result and, once none is still
                                // null, passes both elements with 0; the collected load scripts
                                // follow.
                                if (!reloadScripts.isEmpty()) {
                                    actionNeedsCallbacks = true;
                                    this.needsCallbacks = true;
                                    this.needsEvaluator = true;
                                    buffer.append("this.atc=n;");
                                    buffer.append("this.fz(this.g(\"");
                                    buffer.append(this.pagePrefix);
                                    buffer.append("_ok_bt\"),-1);");
                                    buffer.append("this.fz(this.g(\"");
                                    buffer.append(this.pagePrefix);
                                    buffer.append("_rs_bt\"),-1);");
                                    buffer.append("var ns={");
                                    Iterator ii = reloadScripts.keySet().iterator();
                                    while (ii.hasNext()) {
                                        String key = (String) ii.next();
                                        buffer.append('"');
                                        buffer.append(key);
                                        buffer.append("\":null");
                                        if (ii.hasNext()) {
                                            buffer.append(',');
                                        }
                                    }
                                    buffer.append("};");
                                    buffer.append("var arf=function(n,d){");
                                    buffer.append("ns[n]=d;");
                                    buffer.append("var p=true;");
                                    buffer.append("for(var e in ns){if(ns[e]==null){p=false;break;}}");
                                    buffer.append("if(p){");
                                    buffer.append("ts.fz(ts.g(\"");
                                    buffer.append(this.pagePrefix);
                                    buffer.append("_ok_bt\"),0);");
                                    buffer.append("ts.fz(ts.g(\"");
                                    buffer.append(this.pagePrefix);
                                    buffer.append("_rs_bt\"),0);");
                                    buffer.append("if(ts.atm){var c=ts.atc;setTimeout(function(){ts.at(c);},0);}");
                                    buffer.append("ts.atc=null;ts.atm=null;");
                                    buffer.append("}");
                                    buffer.append("};");
                                    ii = reloadScripts.values().iterator();
                                    while (ii.hasNext()) {
                                        buffer.append((String) ii.next());
                                    }
                                }
                            }
                        }
                        buffer.append("return;");
                        buffer.append("}");
                    }
                    buffer.append("}");
                    // Only an action built without errors is stored for appendAutoTrigger.
                    if (errorCode == 0) {
                        this.actionBodies.put(
                                this.inputNames[i],
                                buffer.toString());
                    } else if (errorCode == 1) {
                        ScriptException error = ErrorFactory.getInstance(
                                this.parent.getLocale()).newErrorWithArg(
                                2,
                                "SE20034",
                                this.inputNames[i]);
                        this.addItem(error);
                    } else if (errorCode == 2) {
                        // outdated reference
                        ScriptException error = ErrorFactory.getInstance(
                                this.parent.getLocale()).newErrorWithArg(
                                2,
                                "SE20033",
                                this.inputNames[i]);
                        this.addItem(error);
                    } else if (errorCode == 3) {
                        // action resets its own input
                        ScriptException error = ErrorFactory.getInstance(
                                this.parent.getLocale()).newErrorWithArg(
                                2,
                                "SE20037",
                                this.inputNames[i]);
                        this.addItem(error);
                    }
                }
            }
        }

        // Reads inputs in inputNames order with their ids, labels and request scripts.
        this.writer.appendReadInputs(
                this.script,
                this.pageName,
                this.inputNames,
                this.inputIds,
                labels,
                this.actionScripts);
        String[] orderedNames = null;
        String name = null;
        Set hiddenInputs = new HashSet();
        // Inputs named in actionInitHideInput are collected by element id; every other input
        // starts shown.
        orderedNames = (String[]) this.options.get("actionInitHideInput");
        if (orderedNames != null) {
            for (int i = 0; i < orderedNames.length; i++) {
                name = this.idMapper.findId(orderedNames[i]);
                hiddenInputs.add(name);
            }
        }
        Set initInputs = new HashSet();
        for (int i = 0; i < this.inputNames.length; i++) {
            name = this.idMapper.findId(this.inputNames[i]);
            if (!hiddenInputs.contains(name)) {
                initInputs.add(name);
            }
        }
        this.writer.appendRender(
                this.script,
                this.pageName,
                this.defaults,
                this.idMapper.getPrefix(),
                this.actionScripts,
                clickOKButton,
                initInputs,
                hiddenInputs);
        this.writer.appendHideResults(
                this.script,
                this.pageName,
                this.hiddenOutputs,
                this.idMapper.getPrefix());
        // Clicking OK on start or hiding inputs on start needs the script to run.
        if (clickOKButton
                || !hiddenInputs.isEmpty()) {
            this.needsScript = true;
        }
        // Outputs viewed as String in a remote model need helper bit 256.
        if (stringOutputs != null
                && !stringOutputs.isEmpty()) {
            this.emitHelper(256);
        }
        this.writer.appendSetOutputs(
                this.script,
                this.pageName,
                this.outputIds,
                this.remoteConfig,
                stringOutputs);

        // put summary text
        item = this.findItem(
                "summary",
                "text");
        // The reference remote uses the summary sent with the model result; a local model reports
        // SE20031 instead.
        if (item != null && item.getType() == 2) {
            String value = (String) item.getValue();
            if ("remote".equalsIgnoreCase(value)) {
                // implicit usage of remote summary text
                if (this.remoteConfig.getType() == 0) {
                    // report unusable feature
                    ScriptException error = ErrorFactory.getInstance(
                            this.parent.getLocale()).newErrorWithArg(
                            2,
                            "SE20031",
                            item.getName());
                    this.addItem(error);
                } else {
                    this.needsEvaluator = true;
                    this.summaryUsesRemote = true;
                    this.summaryNeedsSync = true;
                    this.script.append("if(o[\"#sm\"]){");
                    this.script.append("s=this.pte(o[\"#sm\"],false);");
                    this.script.append("}");
                }
            }
        } else if (item != null && item.getType() == 4) {
            NameMapping[] blocks = (NameMapping[]) item.getValue();
            int m = blocks == null ? 0 : blocks.length;
            // In unique mode only the first true block's text is used, tracked by the generated
            // flag d; otherwise the texts of all true blocks are joined with <br>. Each text is
            // rendered straight into script between quotes, and its messages are moved to this
            // node.
            if (pickUniqueSummary) {
                if (m > 0) {
                    this.script.append("var d=false;");
                }
                for (int i = 0; i < m; i++) {
                    this.script.append("if(!d&&(");
                    this.script.append(blocks[i].getKey());
                    // generate condition check
                    this.script.append(")){s=\"");
                    String value = blocks[i].getValue();
                    RenderResult context = MarkupRenderer.renderMarkup(
                            this.parent.getLocale(),
                            this.script,
                            value,
                            false,
                            this.sourceKey,
                            this.pagePrefix,
                            "2_" + i);
                    // Rendered markup that contains asynchronous script needs the evaluator.
                    if (context.hasAsyncScript()) {
                        this.needsEvaluator = true;
                    }
                    // transfer collected messages
                    List extras = context.getMessages();
                    if (extras != null) {
                        Iterator extraIter = extras.iterator();
                        while (extraIter.hasNext()) {
                            this.addItem((ScriptException) extraIter.next());
                        }
                    }
                    this.script.append("\";d=true;}");
                }
            } else {
                for (int i = 0; i < m; i++) {
                    this.script.append("if(");
                    this.script.append(blocks[i].getKey());
                    // generate condition check
                    this.script.append("){");
                    this.script.append("if(s!=\"\"){s+=\"<br>\";}");
                    this.script.append("s+=\"");
                    String value = blocks[i].getValue();
                    RenderResult context = MarkupRenderer.renderMarkup(
                            this.parent.getLocale(),
                            this.script,
                            value,
                            false,
                            this.sourceKey,
                            this.pagePrefix,
                            "2_" + i);
                    if (context.hasAsyncScript()) {
                        this.needsEvaluator = true;
                    }
                    // transfer collected messages
                    List extras = context.getMessages();
                    if (extras != null) {
                        Iterator extraIter = extras.iterator();
                        while (extraIter.hasNext()) {
                            this.addItem((ScriptException) extraIter.next());
                        }
                    }
                    this.script.append("\";");
                    this.script.append("}");
                }
            }
        }
        this.writer.appendStatusMessage(this.script, this.pageName, this.idMapper.getPrefix());
        this.writer.appendSetValue(this.script, this.pageName);

        item = this.findItem("validate", "alert");
        // Each validation block whose condition holds throws its escaped message; the first true
        // block ends the check.
        if (item != null && item.getType() == 4) {
            NameMapping[] blocks = (NameMapping[]) item.getValue();
            for (int i = 0; i < blocks.length; i++) {
                this.script.append("if(");
                this.script.append(blocks[i].getKey());
                // generate condition check
                this.script.append("){throw \"");
                String value = blocks[i].getValue();
                StringEscaper.appendUnicodeEscaped(this.script, value);
                this.script.append("\";}");
            }
        }

        // Closes the block above and starts the number formatter and the value reader, whose
        // per-input branches follow.
        this.writer.appendBlockEnd(this.script);
        this.writer.appendNumberFormatter(this.script, this.pageName);
        this.writer.appendReadValue(this.script, this.pageName);
        for (int i = 0; i < this.inputNames.length; i++) {
            item = this.findItem(
                    "view",
                    this.inputNames[i]);
            if (item != null) {
                int type = item.getType();
                // Reference views convert the input text to a number with the helper for that
                // type, and String views in a remote model also keep the original text under "&"
                // plus the name. An unknown type name gives an empty branch.
                if (type == 2) {
                    String value = (String) item.getValue();
                    if (value != null) {
                        this.script.append("if(n==\"");
                        this.script.append(this.inputNames[i]);
                        this.script.append("\"){");
                        if (value.equalsIgnoreCase("Integer")) {
                            this.emitHelper(4096);
                            this.script.append("v[n]=this.i(s);return;");
                        } else if (value.equalsIgnoreCase("Number")) {
                            this.emitHelper(1024);
                            this.script.append("v[n]=this.n(s);return;");
                        } else if (value.equalsIgnoreCase("Float")) {
                            this.emitHelper(2048);
                            this.script.append("v[n]=this.f(s);return;");
                        } else if (value.equalsIgnoreCase("Time")) {
                            // convert time to number
                            this.emitHelper(1);
                            this.script.append("v[n]=this.t2n(s);return;");
                        } else if (value.equalsIgnoreCase("Date")) {
                            // convert date to number
                            this.emitHelper(4);
                            this.script.append("v[n]=this.d2n(s);return;");
                        } else if (value.equalsIgnoreCase("DateTime")) {
                            // convert datetime to number
                            this.emitHelper(16);
                            this.script.append("v[n]=this.dt2n(s);return;");
                        } else if (value.equalsIgnoreCase("GeoPos")) {
                            // convert geopos to number
                            this.emitHelper(64);
                            this.script.append("v[n]=this.gp2n(s);return;");
                        } else if (value.equalsIgnoreCase("String")) {
                            // convert hash to number
                            this.emitHelper(256);
                            this.script.append("v[n]=this.s2n(s);");
                            if (this.remoteConfig.getType() != 0) {
                                this.script.append("v[\"&\"+n]=String(s);");
                            }
                            this.script.append("return;");
                        }
                        this.script.append("}");
                    }
                } else if (type == 3) {
                    // A list view stores the selected index as its number.
                    this.script.append("if(n==\"");
                    this.script.append(this.inputNames[i]);
                    this.script.append("\"){");
                    this.script.append("v[n]=parseInt(s);return;");
                    this.script.append("}");
                } else if (type == 4) {
                    NameMapping[] blocks = (NameMapping[]) item.getValue();
                    boolean unconditional = false;
                    // Block views are only read when every block is a plain value match without
                    // variables; the selected index j then yields key j. Example: keys 10 and 20
                    // with s equal to "1" set v[n] to 20.
                    for (int j = 0; j < blocks.length; j++) {
                        if (blocks[j].getType() == 1) {
                            unconditional = true;
                            break;
                        } else if (blocks[j].hasAttributes()) {
                            unconditional = true;
                            break;
                        }
                    }
                    if (!unconditional) {
                        this.script.append("if(n==\"");
                        this.script.append(this.inputNames[i]);
                        this.script.append("\"){");
                        this.script.append("var o=parseInt(s);");
                        for (int j = 0; j < blocks.length; j++) {
                            this.script.append("if(o==");
                            this.script.append(j);
                            this.script.append("){v[n]=");
                            this.script.append(blocks[j].getKey());
                            this.script.append(";return;}");
                        }
                        this.script.append("}");
                    }
                }
            }
        }
        // Bit 1024 is requested whatever views exist, so that helper is always in the output.
        this.emitHelper(1024);
        this.writer.appendFallbackBranch(this.script);
        for (int i = 0; i < this.outputNames.length; i++) {
            item = this.findItem(
                    "view",
                    this.outputNames[i]);
            if (item != null) {
                int type = item.getType();
                // Output formatting follows each output's view: Integer rounds with toFixed(0)
                // through this.fmt, date and geo types use the number-to-text helpers, and String
                // converts locally or returns the text kept under "&" plus the name for remote
                // models.
                if (type == 2) {
                    String value = (String) item.getValue();
                    if (value != null) {
                        this.script.append("if(n==\"");
                        this.script.append(this.outputNames[i]);
                        this.script.append("\"){");
                        if (value.equalsIgnoreCase("Integer")) {
                            this.script.append("return this.fmt(s.toFixed(0));");
                        } else if (value.equalsIgnoreCase("Time")) {
                            // convert number to time
                            this.emitHelper(2);
                            this.script.append("return this.n2t(s);");
                        } else if (value.equalsIgnoreCase("Date")) {
                            // convert number to date
                            this.emitHelper(8);
                            this.script.append("return this.n2d(s);");
                        } else if (value.equalsIgnoreCase("DateTime")) {
                            // convert number to datetime
                            this.emitHelper(32);
                            this.script.append("return this.n2dt(s);");
                        } else if (value.equalsIgnoreCase("GeoPos")) {
                            // convert number to geopos
                            this.emitHelper(128);
                            this.script.append("return this.n2gp(s);");
                        } else if (value.equalsIgnoreCase("String")) {
                            if (this.remoteConfig.getType() == 0) {
                                // convert number to hash
                                this.emitHelper(512);
                                this.script.append("return this.n2s(s);");
                            } else {
                                this.script.append("return String(v[\"&\"+n]);");
                            }
                        }
                        this.script.append("}");
                    }
                } else if (type == 3) {
                    // A list view maps the output number used as index to its escaped string, and
                    // any other value gives undefined.
                    String[] strings = (String[]) item.getValue();
                    this.script.append("if(n==\"");
                    this.script.append(this.outputNames[i]);
                    this.script.append("\"){");
                    for (int j = 0; j < strings.length; j++) {
                        this.script.append("if(s==");
                        this.script.append(j);
                        this.script.append("){return \"");
                        StringEscaper.appendUnicodeEscaped(this.script, strings[j]);
                        this.script.append("\";}");
                    }
                    this.script.append("return undefined;");
                    this.script.append("}");
                } else if (type == 4) {
                    NameMapping[] blocks = (NameMapping[]) item.getValue();
                    this.script.append("if(n==\"");
                    this.script.append(this.outputNames[i]);
                    this.script.append("\"){");
                    // Value-match blocks compare the output with their key, logical blocks test
                    // their key; the first match returns its escaped text, and if none matches the
                    // result is undefined.
                    for (int j = 0; j < blocks.length; j++) {
                        int conditionType = blocks[j].getType();
                        if (conditionType == 0) {
                            this.script.append("if(s==");
                            this.script.append(blocks[j].getKey());
                            this.script.append("){return \"");
                            StringEscaper.appendUnicodeEscaped(this.script, blocks[j].getValue());
                            this.script.append("\";}");
                        } else if (conditionType == 1) {
                            this.script.append("if(");
                            this.script.append(blocks[j].getKey());
                            this.script.append("){return \"");
                            StringEscaper.appendUnicodeEscaped(this.script, blocks[j].getValue());
                            this.script.append("\";}");
                        }
                    }
                    this.script.append("return undefined;");
                    this.script.append("}");
                }
            }
        }
        this.writer.appendFormatEnd(this.script);
        this.writer.appendAutoTrigger(
                this.script,
                this.pageName,
                this.actionBodies,
                actionNeedsCallbacks);
        // Helper code goes last, after every emitHelper call in build has run.
        this.script.append(this.helperCode);
    }

    /**
     * Returns the live buffer itself, so appending to it changes this page's script.
     */
    public StringBuffer getScript() {
        return this.script;
    }

    /**
     * Built by build; null before it runs, like the other derived maps and name arrays.
     */
    public Map getOptions() {
        return this.options;
    }

    public Map getInputValues() {
        return this.inputValues;
    }

    public Map getOutputValues() {
        return this.outputValues;
    }

    public Map getInputAltValues() {
        return this.inputAltValues;
    }

    public Map getOutputAltValues() {
        return this.outputAltValues;
    }

    public String[] getInputNames() {
        return this.inputNames;
    }

    public String[] getOutputNames() {
        return this.outputNames;
    }

    /**
     * True once any part of build needed the generated script to run on the page.
     */
    public boolean isNeedsScript() {
        return this.needsScript;
    }

    /**
     * Set by request views, request defaults and reset actions that reload inputs.
     */
    public boolean isNeedsCallbacks() {
        return this.needsCallbacks;
    }

    public boolean isNeedsEvaluator() {
        return this.needsEvaluator;
    }

    /**
     * Both summary flags are set together, only when the summary text is the reference remote for
     * a remote model.
     */
    public boolean isSummaryUsesRemote() {
        return this.summaryUsesRemote;
    }

    public boolean isSummaryNeedsSync() {
        return this.summaryNeedsSync;
    }

    /**
     * Values are type-name strings, string arrays of choices or HttpRequestSpec objects, keyed by
     * variable name.
     */
    public Map getViewTypes() {
        return this.viewTypes;
    }

}
