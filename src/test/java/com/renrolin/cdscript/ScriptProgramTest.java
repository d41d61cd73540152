/*
 * Compiles scripts with ScriptProgram, then renders them either through ConditionRuleHandler into
 * a BindingCollector or through FormHtmlRenderer into an HTML page. In a BindingCollector, the
 * primary ref executes the script over a VariableContext. The secondary ref is the FieldConfig
 * form, which holds the inputs, the checker and the output formatters. Compile errors do not
 * throw; they appear as secondary items. The inputs and run helpers copy the order the analysis
 * screen follows: set every input, validate, execute, then format each output.
 */
package com.renrolin.cdscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrolin.cdscript.error.types.ParseStateException;
import com.renrolin.cdscript.eval.DataField;
import com.renrolin.cdscript.eval.FieldConfig;
import com.renrolin.cdscript.eval.ValueFormatter;
import com.renrolin.cdscript.eval.VariableContext;
import com.renrolin.cdscript.form.ConditionRuleHandler;
import com.renrolin.cdscript.html.FormHtmlRenderer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scripts compiled, run and rendered as the analysis screen and the export use them. */
@RunWith(RobolectricTestRunner.class)
public class ScriptProgramTest {

    /**
     * The US locale makes decimals parse and format with a point, as in "3.5" and "1.5".
     */
    static final ScriptContext CONTEXT = ScriptContext.forLocale(Locale.US);

    /**
     * Uses option, input and validate blocks, assignments and if/else, plus a trailing line
     * comment. The outputs are area = w * h and big, which is 1 only when area exceeds 100.
     */
    static final String SAMPLE = "option { title: \"Rectangle\"; comment: \"<link|http://www.example.org/help|Help>\" }\n"
            + "input { w: \"Width\"; h: \"Height\" }   // labels\n"
            + "validate { alert: [w <= 0, \"Width must be positive\"] }\n"
            + "area = w * h;\n"
            + "if (area > 100) big = 1; else big = 0;\n";

    /**
     * A script with errors still renders; firstError reads the errors from the result.
     */
    static BindingCollector render(String script) {
        return new ScriptProgram(CONTEXT, script).render(ConditionRuleHandler.getInstance());
    }

    /** Fills the inputs from name=text pairs as the analysis screen does, then validates. */
    static VariableContext inputs(FieldConfig form, String... pairs) {
        VariableContext values = new VariableContext(CONTEXT);
        for (DataField field : form.getInputs()) {
            // Each input starts as NaN before any pair is applied, so an input with no pair is
            // still defined.
            values.defineValue(field.getName(), Double.NaN);
            for (int i = 0; i < pairs.length; i += 2) {
                if (pairs[i].equals(field.getName())) {
                    // Every pair whose name matches is applied, in the order the pairs are given.
                    field.applyInput(values, true, pairs[i + 1]);
                }
            }
        }
        // The checker is optional. When present, a broken rule or unreadable text throws
        // ParseStateException, as validationRuleRejectsBadInput shows.
        if (form.getChecker() != null) {
            form.getChecker().validate(values);
        }
        return values;
    }

    /** Runs the executor and gives each output's formatted text. */
    static Map<String, String> run(BindingCollector program, VariableContext values) {
        // A one-element array lets the lambda store the callback's exception. This check catches a
        // failure only if the callback has already run when execute returns.
        RuntimeException[] failure = new RuntimeException[1];
        program.getPrimaryRef().execute(values, (v, e) -> failure[0] = e);
        assertNull(failure[0]);
        Map<String, String> outputs = new HashMap<>();
        // Only outputs that have a formatter appear in the map, so a hidden output is absent
        // rather than empty.
        for (ValueFormatter f : program.getSecondaryRef().getFormatters()) {
            outputs.put(f.getName(), f.formatValue(values));
        }
        return outputs;
    }

    static String firstError(BindingCollector program) {
        assertTrue(program.hasSecondaryItems());
        // Errors are kept as Exception objects, and the first one's message carries the error code
        // and position.
        return ((Exception) program.getSecondaryItems().get(0)).getMessage();
    }

    @Test
    public void sampleScriptComputesItsOutputs() {
        BindingCollector program = render(SAMPLE);
        assertFalse(program.hasSecondaryItems());
        FieldConfig form = program.getSecondaryRef();
        assertEquals("Rectangle", form.getName());
        assertEquals("Width", form.getInputs()[0].getLabel());

        // Worked example: 12 * 10 = 120 > 100 gives big = 1, while 2 * 3.5 = 7 gives big = 0.
        // Whole numbers format with no decimals.
        Map<String, String> big = run(program, inputs(form, "w", "12", "h", "10"));
        assertEquals("120", big.get("area"));
        assertEquals("1", big.get("big"));
        Map<String, String> small = run(program, inputs(form, "w", "2", "h", "3.5"));
        assertEquals("7", small.get("area"));
        assertEquals("0", small.get("big"));
    }

    @Test
    public void validationRuleRejectsBadInput() {
        FieldConfig form = render(SAMPLE).getSecondaryRef();
        try {
            // -1 breaks the alert rule w <= 0, so its text becomes the exception message. "abc"
            // fails before any rule runs, and its message is prefixed with the input's label.
            inputs(form, "w", "-1", "h", "10");
            fail();
        } catch (ParseStateException e) {
            assertEquals("Width must be positive", e.getMessage());
        }
        try {
            inputs(form, "w", "abc", "h", "10");
            fail();
        } catch (ParseStateException e) {
            assertEquals("Width: Not a number: abc", e.getMessage());
        }
    }

    /** Each function the page calls is defined on the page object, at its top level. */
    @Test
    public void htmlPageHoldsTheFormAndWholeScript() {
        AttributeCollector page = new ScriptProgram(CONTEXT, SAMPLE).evaluate(FormHtmlRenderer.getInstance());
        assertFalse(page.hasSecondaryItems());
        // Renders the page through the template, with null as the first argument. The page's
        // title, the converted comment link and the form row are then looked for in the HTML.
        String html = TemplateEngine.getInstance(CONTEXT).renderToString(null, page);
        assertTrue(html.contains("<title>Rectangle</title>"));
        assertTrue(html.contains("<a href=\"http://www.example.org/help\" target=\"_blank\">Help</a>"));
        assertTrue(html.contains(">Width</td>") && html.contains("value=\"OK\""));

        String script = page.getAttribute("script");
        // The script ends by returning its page object $, which suggests an immediately invoked
        // function.
        assertTrue(script.endsWith("return $;})();"));
        // Records each "$.name=function" definition with the brace depth at which it appears.
        // Strings are skipped, including any backslash-escaped character, so braces inside quotes
        // do not change the depth.
        Map<String, Integer> defined = new HashMap<>();
        int depth = 0;
        for (int i = 0; i < script.length(); i++) {
            char c = script.charAt(i);
            if (c == '"') {
                for (i++; script.charAt(i) != '"'; i++) {
                    i += script.charAt(i) == '\\' ? 1 : 0;
                }
            } else if (c == '{' || c == '}') {
                depth += c == '{' ? 1 : -1;
            } else if (script.startsWith("$.", i) && script.startsWith("=function", script.indexOf('=', i))) {
                defined.put(script.substring(i + 2, script.indexOf('=', i)), depth);
            }
        }
        // A depth of 0 means every brace in the script is closed.
        assertEquals(0, depth);
        // Every call of the form "this.name(" or "nk_….name(" in the script or the HTML must name
        // a function defined at depth 1. Depth 1 means directly inside the outer function, not
        // nested in another function.
        Matcher calls = Pattern.compile("(?:this|\\bnk_\\w+)\\.(\\$?\\w+)\\(").matcher(script + html);
        int count = 0;
        for (; calls.find(); count++) {
            assertEquals(calls.group(1), Integer.valueOf(1), defined.get(calls.group(1)));
        }
        // More than 20 calls must have been checked, and the helpers p, r, s, a, m, e and at must
        // all be defined.
        assertTrue(count > 20 && defined.keySet().containsAll(java.util.Arrays.asList("p", "r", "s", "a", "m", "e", "at")));
    }

    @Test
    public void syntaxErrorGivesItsCodeAndPosition() {
        assertTrue(firstError(render("a = 1;\nb = (a + ;")).startsWith("SE20001: Syntax error: found  ';':\";\" at line 2, column 10."));
        assertEquals("SE20002: Unexpected text \"#\" at line 1, column 7", firstError(render("a = 1 # 2")));
    }

    /** or, xor, and, not combine conditions; keywords inside names stay names. */
    @Test
    public void combinedConditionsFollowTheirOperators() {
        // "iffy" starts with the keyword "if" but must still parse as a name. Worked cases: 2
        // gives o = 1 (2 > 1 and not 2 > 5) and x = 0 (both sides of xor are true). 6 gives o = 0.
        // -1 gives o = 1 through "or iffy < 0". 0.5 gives x = 1, since only 0.5 > 0 holds.
        BindingCollector program = render("input { iffy: \"x\" }\n"
                + "o = 0; if (iffy > 1 and not (iffy > 5) or iffy < 0) o = 1;\n"
                + "x = 0; if (iffy > 1 xor iffy > 0) x = 1;\n");
        assertFalse(program.hasSecondaryItems());
        FieldConfig form = program.getSecondaryRef();
        Map<String, String> two = run(program, inputs(form, "iffy", "2"));
        assertEquals("1", two.get("o"));
        assertEquals("0", two.get("x"));
        assertEquals("0", run(program, inputs(form, "iffy", "6")).get("o"));
        assertEquals("1", run(program, inputs(form, "iffy", "-1")).get("o"));
        assertEquals("1", run(program, inputs(form, "iffy", "0.5")).get("x"));
    }

    @Test
    public void remoteModelNeedsAnAddress() {
        // A post model with nothing after the '|' is a compile error, SE20023.
        assertTrue(firstError(render("option { model: \"post|\" }\ninput { w: \"W\" }")).startsWith("SE20023:"));
    }

    /** A word in a link that is no address stays text, and the address check ends at once. */
    @Test
    public void longWordInALinkIsNoAddress() throws Exception {
        String word = "abcdefghijklmnopqrstuvwxyz0123456789abcd";
        // The render runs on a daemon thread under a 10-second limit. An address check that never
        // ends then fails the test instead of hanging it, and the stuck thread does not keep the
        // JVM alive.
        FutureTask<String> page = new FutureTask<>(() -> TemplateEngine.getInstance(CONTEXT).renderToString(null,
                new ScriptProgram(CONTEXT, "option { title: \"T\"; comment: \"<link|" + word + "|Help>\" }\n"
                        + "input { w: \"W\" }\n").evaluate(FormHtmlRenderer.getInstance())));
        Thread render = new Thread(page);
        render.setDaemon(true);
        render.start();
        String html = page.get(10, TimeUnit.SECONDS);
        // The 40-character word must appear in the page, but never as an href.
        assertTrue(html.contains(word) && !html.contains("href=\"" + word));
    }

    /** An output given a label and then hidden is left out of the form. */
    @Test
    public void hiddenOutputHasNoFormatter() {
        // The second output block marks r as hidden after it was given a label. a = 3 * 2 = 6 is
        // still formatted, while r has no entry.
        BindingCollector program = render("input { w: \"W\" }\noutput { a: \"Area\"; r: \"Rest\" }\noutput { r: hidden }\na = w * 2; r = 0;\n");
        assertFalse(program.hasSecondaryItems());
        Map<String, String> outputs = run(program, inputs(program.getSecondaryRef(), "w", "3"));
        assertEquals("6", outputs.get("a"));
        assertFalse(outputs.containsKey("r"));
    }

    /** The digits after a time's dot are a fraction of a second: .5 is 500 ms. */
    @Test
    public void timeFractionIsPartOfASecond() {
        BindingCollector program = render("input { t: \"T\" }\nview { t: Time }\ns = t / 1000;\n");
        assertFalse(program.hasSecondaryItems());
        // "00:00:01.5" reads as 1500 ms, and s = 1500 / 1000 = 1.5.
        assertEquals("1.5", run(program, inputs(program.getSecondaryRef(), "t", "00:00:01.5")).get("s"));
    }
}
