/*
 * Builds the HTML form and its companion JavaScript for one script program, then stores them on
 * the collector as attributes along with the title, comment and footnote. Two tree visitors run in
 * turn over the program's syntax tree: first a condition translator, then a page builder. If
 * either one reports extra items, the method returns before any attribute is set. The page builder
 * supplies the input and output names, labels, view types and options that drive the nested div
 * and table markup. Flags gathered from both visitors and from markup rendering decide which
 * helper scripts are added, and everything is wrapped in one JavaScript object named after the
 * program.
 */
package com.renrolin.cdscript.html;

import com.renrolin.cdscript.AttributeCollector;
import com.renrolin.cdscript.Evaluator;
import com.renrolin.cdscript.HttpRequestSpec;
import com.renrolin.cdscript.MarkupRenderer;
import com.renrolin.cdscript.ModelSpec;
import com.renrolin.cdscript.PlaceholderRegistry;
import com.renrolin.cdscript.RenderResult;
import com.renrolin.cdscript.ScriptContext;
import com.renrolin.cdscript.ScriptProgram;
import com.renrolin.cdscript.ScriptSource;
import com.renrolin.cdscript.StringEscaper;
import com.renrolin.cdscript.TreeNode;
import com.renrolin.cdscript.config.ScriptGlobalConfig;
import com.renrolin.common.StringUtils;
import com.renrolin.formula4j.NameRegistry;

import java.util.List;
import java.util.Map;

/**
 * Evaluates the HTML part of the task script.
 */
public class FormHtmlRenderer extends Evaluator
{
    /**
     * Single shared instance, created lazily by getInstance; the constructor is private, so
     * getInstance is the only place an instance is made.
     */
    private static FormHtmlRenderer instance = null;

    private FormHtmlRenderer()
    {
    }

    public static synchronized FormHtmlRenderer getInstance()
    {
        // Runs under the class lock, so concurrent first calls still create a single instance.
        if (instance == null) instance = new FormHtmlRenderer();
        
        return instance;
    }

    @Override
    public void apply(ScriptProgram program, AttributeCollector results)
    {
        // Name of the generated JavaScript variable; it also forms the container id (name +
        // "_div") and goes to every row and button builder, so markup and script refer to the same
        // object.
        String objName = StringUtils.withPrefix("nk_",
                program.toString());

        // Collects the helper scripts chosen by the flags at the end; it is appended after the
        // conditions and inputs in the final script.
        StringBuffer jsConfig = new StringBuffer();

        ScriptContext context = program.getContext();
        ModelSpec config = program.getConfig();
        PlaceholderRegistry placeholder = program.getOutput();
        // The "$" prefix matches the local object that the final script declares and returns; the
        // same registry instance is passed to both visitors.
        NameRegistry varRegistry = new NameRegistry("$");
        // Keyed by the object name; the row loops later look up element ids and aliases in it
        // after the page builder has run with it.
        UidRegistry uidRegistry = new UidRegistry(objName);
        ScriptSource code = program.getScript();
        TreeNode nodeTree = program.getExecutor().getNode();
        
        JsConditionTranslator translator = new JsConditionTranslator(
                context, code, config,
            placeholder, varRegistry, "$", objName);

        // The translator must visit the tree and be finished before its body and flags are read;
        // its messages are copied into the results even when rendering stops.
        nodeTree.jjtAccept(translator, null);
        
        translator.finish();
        results.addFrom(translator);
        
        boolean needsCallbacks = false, needsEvaluator = false;
        StringBuffer jsConditions;

        // On this path the results hold only the translator's messages, and no attribute is set.
        if (translator.hasExtras())
        {
            // stop here if syntax error
            return;
        }
        else
        {
            jsConditions = translator.getBody();
            // Dynamic conditions call for the callback helper and conditional ones for the
            // evaluator helper; later code can only raise these flags, never clear them.
            needsCallbacks = translator.isDynamic();
            needsEvaluator = translator.isConditional();
        }
                
        boolean needsRemote = false, needsLazy = false;
        
        PageScriptBuilder pageBuilder = new PageScriptBuilder(
            context, code, config, placeholder,
            varRegistry, "$", uidRegistry, objName, objName);

        // Second pass over the same tree, reached only when the translator reported no extras.
        nodeTree.jjtAccept(pageBuilder, null);
                
        pageBuilder.build();
        results.addFrom(pageBuilder);
        
        // Same early exit as above, after this builder's messages have been collected.
        if (pageBuilder.hasExtras()) return;

        StringBuffer jsInputs = pageBuilder.getScript();

        // Each flag is OR-ed in, so a true from either source keeps the helper; for example, a
        // dynamic translator with a non-callback builder still leaves needsCallbacks true.
        needsCallbacks = (pageBuilder.isNeedsCallbacks()) ? true : needsCallbacks;
        needsEvaluator = (pageBuilder.isNeedsEvaluator()) ? true : needsEvaluator;
        needsRemote = (pageBuilder.isSummaryUsesRemote()) ? true : needsRemote;
        needsLazy = (pageBuilder.isSummaryNeedsSync()) ? true : needsLazy;

        HtmlBuilder builder = HtmlBuilder.getInstance(context.getLocale());

        StringBuffer htmlScript = new StringBuffer();
        // Options from the page builder, read below for the fallback title, comment and footnote
        // and for the hideButtonBar and summaryPosition settings.
        Map conf = pageBuilder.getOptions();

        // Nesting follows the indentation: this container, the border div and the content div are
        // closed in reverse order by the appendDivEnd calls and the rounded bottom at the end.
        builder.appendDivWithId(htmlScript, "nk_ccl_ctn", objName + "_div");
            builder.appendRoundTop(htmlScript);
            builder.appendDivWithClass(htmlScript, "nk_ccl_bdr");

                // The program group wins; the option is read only when the group is null or empty,
                // and the title block is skipped if both are.
                String title = program.getGroup();
                if (title == null || title.equals("")) title = (String)conf.get("title");
                if (title != null && !title.equals(""))  // Set Title
                {
                    // Collapses each run of CR and LF characters into one space, e.g.
                    // "Line1\r\n\r\nLine2" becomes "Line1 Line2"; the collapsed value is also the
                    // stored title attribute.
                    title = title.replaceAll("[\\r\\n]+", " ");
                    builder.appendDivWithClass(htmlScript, "nk_tt_div");
                        builder.appendSpanStart(htmlScript);
                        // Escaped as plain text, so markup in a title is shown literally.
                        StringEscaper.appendHtmlPlain(htmlScript, title, false);
                        builder.appendSpanEnd(htmlScript);
                    builder.appendDivEnd(htmlScript);
                }

                builder.appendDivWithClass(htmlScript, "nk_ct_div");

                    String comment;
                    boolean commentAsPlain;
                    String scriptText;

                    // Same precedence as the title: the program kind first, then the comment
                    // option.
                    comment = program.getKind();
                    if (comment == null || comment.equals("")) comment = (String)conf.get("comment");

                    // With script-as-comment on and no other comment, a script text without braces
                    // is shown as escaped plain text, not as markup.
                    if (ScriptGlobalConfig.getInstance(
                        context.getLocale()).isScriptAsComment() &&
                        (comment == null || comment.equals("")) &&
                        (scriptText = program.getSource()) != null &&
                        scriptText.indexOf('{') == -1 && scriptText.indexOf('}') == -1)
                    {
                        // script without braces as plain comment
                        comment = scriptText;
                        commentAsPlain = true;
                    }
                    else
                    {
                        commentAsPlain = false;
                    }

                    if (comment != null && !comment.equals("")) // Set Comment
                    {
                        builder.appendDivWithClass(htmlScript, "nk_cm_div");
                            builder.appendSpanStart(htmlScript);
                            if (commentAsPlain)
                            {
                                StringEscaper.appendHtmlPlain(htmlScript, comment, false);
                            }
                            else
                            {
                                // Renders the comment markup straight into htmlScript under the
                                // same object name; any async script in the result forces the
                                // evaluator helper, and its messages join the primary items.
                                RenderResult output = MarkupRenderer.buildMarkup(
                                    context.getLocale(), htmlScript, comment, false, 
                                    objName, objName, "1");
                                if (output.hasAsyncScript()) needsEvaluator = true;
                                List resultMessages = output.getMessages();
                                if (resultMessages != null) results.addPrimaryItems(resultMessages);
                            }
                            builder.appendSpanEnd(htmlScript);
                        builder.appendDivEnd(htmlScript);
                    }
                
                    builder.appendDivStart(htmlScript);
                           
                    builder.appendTableStart(htmlScript);

                        // inputs

                        String[] names = pageBuilder.getInputNames();
                        Map values = pageBuilder.getInputValues();
                        Map captions = pageBuilder.getInputAltValues();
                        Map viewTypes = pageBuilder.getViewTypes();

                        // When no script run is needed, inputs are prefilled with default values
                        // and select lists preselect index 0; otherwise inputs start empty,
                        // selects start with no selection (-1), and the script is run once on load
                        // further down.
                        boolean runBody = pageBuilder.isNeedsScript();

                        for (int i = 0; i < names.length; i++)
                        {
                            String name = names[i];
                            // A missing id becomes an empty string; likewise the label falls back
                            // to the input name and the tooltip to an empty string.
                            String uid = uidRegistry.findId(name);
                            if (uid == null) uid = "";
                            String value = (String)values.get(name);
                            if (value == null) value = name;
                            String tooltip = (String)captions.get(name);
                            if (tooltip == null) tooltip = "";
                            String data = (!runBody) ?
                                pageBuilder.defaultValueFor(name) : "";

                            // The row kind depends on the view type: null or a String gives a text
                            // input, a String[] gives a select with those options, and an
                            // HttpRequestSpec gives a select with no options; any other type
                            // produces no row.
                            Object view = viewTypes.get(name);
                            if (view == null)
                            {
                                builder.appendTextInputRow(htmlScript, uid, value,
                                    tooltip, data, objName, name);
                            }
                            else
                            if (view instanceof String)
                            {
                                builder.appendTextInputRow(htmlScript, uid, value,
                                    tooltip, data, objName, name);
                            }
                            else
                            if (view instanceof String[])
                            {
                                builder.appendSelectRow(htmlScript, uid, value,
                                    tooltip, (String[])view, !runBody ? 
                                        0 : -1, 
                                        objName, name);
                            }
                            else
                            if (view instanceof HttpRequestSpec)
                            {
                                builder.appendSelectRow(htmlScript, uid, value,
                                    tooltip, null, -1, 
                                    objName, name);
                            }
                        }

                    builder.appendTableEnd(htmlScript);

                builder.appendDivEnd(htmlScript);
                            
                builder.appendDivStart(htmlScript);
                builder.appendTableStart(htmlScript);

                    // Only a Boolean TRUE option hides the bar; a missing option or the string
                    // "true" leaves it shown.
                    builder.appendButtonRow(htmlScript, objName,
                        objName, Boolean.TRUE.equals(conf.get("hideButtonBar")));

                builder.appendTableEnd(htmlScript);

                builder.appendDivEnd(htmlScript);

                builder.appendDivStart(htmlScript);
                builder.appendTableStart(htmlScript);

                    // outputs

                    builder.appendHiddenHr(htmlScript, objName);

                    // Compared without regard to case, so "Top" or "TOP" also puts the status row
                    // before the outputs; any other value puts it after them.
                    String summaryPosition = (String)conf.get("summaryPosition");
                    boolean isSummaryPositionTop = 
                        summaryPosition.equalsIgnoreCase("top");

                    if (isSummaryPositionTop)
                        builder.appendStatusRow(htmlScript, objName);

                    names = pageBuilder.getOutputNames();
                    values = pageBuilder.getOutputValues();
                    captions = pageBuilder.getOutputAltValues();

                    for (int i = 0; i < names.length; i++)
                    {
                        String name = names[i];
                        // Output rows use the alias lookup, where input rows use findId.
                        String uid = uidRegistry.findAlias(name);
                        if (uid == null) uid = "";
                        String value = (String)values.get(name);
                        // Without a label, names that begin with "$" are localized through the
                        // placeholder registry, and other names are shown as they are.
                        if (value == null) value = name.startsWith("$") ? 
                            placeholder.localize(name) : name;
                        String tooltip = (String)captions.get(name);
                        if (tooltip == null) tooltip = "";

                        builder.appendOutputRow(htmlScript, uid, value, tooltip);
                    }

                    if (!isSummaryPositionTop)
                        builder.appendStatusRow(htmlScript, objName);

                    // Appended after the outputs and the status row in every case.
                    builder.appendNoRecordsRow(htmlScript, objName);

                builder.appendTableEnd(htmlScript);

                builder.appendDivEnd(htmlScript);

                // Emits an inline script that calls r(true) on the generated object; this matches
                // the empty inputs chosen above when runBody is true.
                if (runBody)  // run the script on load
                {
                    builder.appendScriptStart(htmlScript);
                        htmlScript.append(objName);
                        htmlScript.append(".r(true);");
                    builder.appendScriptEnd(htmlScript);
                }

                // bottom
                
                String footnote = program.getVariant();
                if (footnote == null || footnote.equals("")) 
                    footnote = (String)conf.get("footnote");

                if (footnote != null && !footnote.equals(""))
                {
                    builder.appendDivStart(htmlScript);
                    builder.appendTableStart(htmlScript);

                        builder.appendHr(htmlScript);

                    builder.appendTableEnd(htmlScript);

                    builder.appendDivEnd(htmlScript);

                    builder.appendDivWithClass(htmlScript, "nk_fn_div");
                        builder.appendSpanStart(htmlScript);
                            // Footnote markup goes through the same renderer as the comment,
                            // tagged "3" instead of "1", with the same async and message handling.
                            RenderResult output = MarkupRenderer.buildMarkup(
                                context.getLocale(), htmlScript, footnote, false, 
                                objName, objName, "3");
                            if (output.hasAsyncScript()) needsEvaluator = true;
                            List resultMessages = output.getMessages();
                            if (resultMessages != null) results.addPrimaryItems(resultMessages);
                        builder.appendSpanEnd(htmlScript);
                    builder.appendDivEnd(htmlScript);
                }

            // Closes the content and border divs, then adds the rounded bottom and closes the
            // outer container opened at the top.
            builder.appendDivEnd(htmlScript);
            builder.appendDivEnd(htmlScript);
        builder.appendRoundBottom(htmlScript);
        builder.appendDivEnd(htmlScript);

        // Each helper is appended at most once, however many sources raised its flag; the order is
        // callbacks, evaluator, remote, then preview.
        if (needsCallbacks)
        {
            JsScriptBuilder scriptBuilder = JsScriptBuilder.forLocale(context.getLocale());
            scriptBuilder.appendSetDisabled(jsConfig, "$");
        }

        if (needsEvaluator)
        {
            JsScriptBuilder scriptBuilder = JsScriptBuilder.forLocale(context.getLocale());
            scriptBuilder.appendEscapedText(jsConfig, "$");
        }

        if (needsRemote)
        {
            JsScriptBuilder scriptBuilder = JsScriptBuilder.forLocale(context.getLocale());
            scriptBuilder.appendText(jsConfig, "$");
        }

        if (needsLazy) MarkupRenderer.appendPreviewScript(context.getLocale(),
            jsConfig, "$", objName, objName);

        // put together scripts

        StringBuffer userScript = new StringBuffer();
        
        // Wraps every part in an immediately invoked function that builds and returns a local "$"
        // object; for an object name N this reads var N=(function(){var $={};...return $;})(),
        // with the conditions before the inputs and helpers.
        userScript.append("var ").append(objName).append("=(function(){");
        userScript.append("var ").append("$").append("={};");
        userScript.append(jsConditions);
        userScript.append(jsInputs);
        userScript.append(jsConfig);
        userScript.append("return $;})();");
        
        // Plain-text versions of the footnote and comment are stored, while the title is stored in
        // its collapsed form from above.
        String footnotePlain = MarkupRenderer.toPlainText(footnote);
        String commentPlain = MarkupRenderer.toPlainText(comment);
        String script = userScript.toString();
        String html = htmlScript.toString();

        // These five attributes are set only on the path where both visitors succeeded.
        results.setAttribute("title", title);        
        results.setAttribute("footnote", footnotePlain);        
        results.setAttribute("comment", commentPlain);        
        results.setAttribute("script", script);        
        results.setAttribute("html", html);        
    }
}
