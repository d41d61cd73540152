/*
 * Evaluates the script stored under a key and, when it yields attributes, renders them through the
 * export template into text. The script, the attribute collector and the text are sent to a
 * handler as one message with what 0. The text is null when there are no attributes. run does the
 * evaluation and rendering itself and only reports through the handler, so the result reaches
 * whichever thread owns the handler's looper.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;

import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.storage.InputClassifier;
import com.renrolin.android.util.AppConstants;
import com.renrolin.cdscript.AttributeCollector;
import com.renrolin.cdscript.ScriptContext;
import com.renrolin.cdscript.ScriptProgram;
import com.renrolin.cdscript.TemplateEngine;

/**
 * Background task that loads script content and renders text export.
 */
class ContentLoader implements Runnable {
    final MainActivity activity;
    private final String key;
    private final String messageFormat;
    private final Handler handler;

    ContentLoader(MainActivity activity, String key, String messageFormat, Handler handler) {
        this.activity = activity;
        this.key = key;
        this.messageFormat = messageFormat;
        this.handler = handler;
    }

    @Override
    public void run() {
        // evaluateScript returns an array whose index 0 holds the program and index 1 the
        // attribute collector.
        Object[] result = InputClassifier.getInstance().evaluateScript(key);
        ScriptProgram script = (ScriptProgram) result[0];
        AttributeCollector attributeHolder = (AttributeCollector) result[1];
        String content = null;
        if (attributeHolder.getAttributes() != null && !attributeHolder.getAttributes().isEmpty()) {
            AppPreferences prefs = AppPreferences.getInstance(activity);
            // messageFormat is itself a format string. The user's export template is substituted
            // into it to form the template that the engine renders.
            String templateFormat = String.format(messageFormat, prefs.getExportTemplate());
            TemplateEngine engine = TemplateEngine.getInstance(ScriptContext.forLocale(AppConstants.DEFAULT_LOCALE));
            content = engine.renderToString(templateFormat, attributeHolder);
        }
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = new Object[]{script, attributeHolder, content};
        handler.sendMessage(msg);
    }
}
