/*
 * Runs a script whose option names a post|URL model against a local HttpServer, so the computation
 * happens on the server. The /model handler decodes the form-encoded body. It answers with JSON
 * whose output area is w * h, or with the fixed text in answer when a test sets it. Execution
 * reports back through a callback, which execute turns into a CompletableFuture result with a
 * 10-second limit. Each test gets a fresh server on a free port, stopped afterwards.
 */
package com.renrolin.cdscript.eval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.renrolin.cdscript.BindingCollector;
import com.renrolin.cdscript.ScriptContext;
import com.renrolin.cdscript.ScriptProgram;
import com.renrolin.cdscript.error.types.ExtendedScriptException;
import com.renrolin.cdscript.form.ConditionRuleHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A post|URL model against a local server that computes area = w * h from the posted inputs. */
@RunWith(RobolectricTestRunner.class)
public class RemoteExecutorTest {

    private static final ScriptContext CONTEXT = ScriptContext.forLocale(Locale.US);

    private HttpServer server;
    private String answer;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; program() reads it back to build the model
        // URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/model", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                // The split limit of 2 keeps any '=' inside a value as part of that value.
                String[] kv = pair.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            // Worked example: w = 12 and h = 2.5 give 30.0 in the JSON, which the output formatter
            // shows as "30".
            String body = answer != null ? answer : "{\"success\":true,\"data\":{\"output\":{\"area\":"
                    + Double.parseDouble(form.get("w")) * Double.parseDouble(form.get("h")) + "}}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Any method other than POST gets status 405, though the same body is still sent.
            exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 200 : 405, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private BindingCollector program() {
        String url = "http://localhost:" + server.getAddress().getPort() + "/model";
        // The script declares only the inputs and the area output. The model option sends the
        // actual computation to the server.
        BindingCollector program = new ScriptProgram(CONTEXT, "option { model: \"post|" + url + "\" }\n"
                + "input { w: \"Width\"; h: \"Height\" }\noutput { area: \"Area\" }\n").render(ConditionRuleHandler.getInstance());
        assertFalse(program.hasSecondaryItems());
        return program;
    }

    private RuntimeException execute(BindingCollector program, VariableContext values) throws Exception {
        CompletableFuture<RuntimeException> done = new CompletableFuture<>();
        // The callback completes the future with the error, or with null on success. A callback
        // that never runs makes get time out after 10 seconds.
        program.getPrimaryRef().execute(values, (v, e) -> done.complete(e));
        return done.get(10, TimeUnit.SECONDS);
    }

    private VariableContext inputs(BindingCollector program) {
        VariableContext values = new VariableContext(CONTEXT);
        for (DataField field : program.getSecondaryRef().getInputs()) {
            // w is set to 12, and every other input, here only h, is set to 2.5.
            field.applyInput(values, true, field.getName().equals("w") ? "12" : "2.5");
        }
        return values;
    }

    @Test
    public void postModelSendsInputsAndReadsOutputs() throws Exception {
        BindingCollector program = program();
        VariableContext values = inputs(program);
        assertNull(execute(program, values));
        assertEquals("30", program.getSecondaryRef().getFormatters()[0].formatValue(values));
    }

    /** An outdated answer names the field to update and stops every later run. */
    @Test
    public void outdatedAnswerNamesItsFieldAndSticks() throws Exception {
        // An answer with success false and outdated true carries the message in exception and the
        // field name in update. These become the error's message and detail.
        answer = "{\"success\":false,\"exception\":\"Model changed\",\"outdated\":true,\"update\":\"w\"}";
        BindingCollector program = program();
        ExtendedScriptException error = (ExtendedScriptException) execute(program, inputs(program));
        assertEquals("Model changed", error.getMessage());
        assertEquals("w", error.getDetail());
        // With answer cleared, the server would compute normally again. The same error object is
        // still returned, so the outdated state stays on the program and the server's new answer
        // does not change it.
        answer = null;
        assertSame(error, execute(program, inputs(program)));
    }
}
