/*
 * Holds a markup build's outcome: whether some element calls the ajax helper, and the problem
 * messages, which stay null unless buildMarkup recorded at least one.
 */
package com.renrolin.cdscript;

import java.util.List;

public class RenderResult {

    private boolean hasAsyncScript;
    private List messages;

    public RenderResult() {
        hasAsyncScript = false;
        messages = null;
    }

    public void setMessages(List messages) {
        this.messages = messages;
    }

    public void setHasAsyncScript(boolean hasAsyncScript) {
        this.hasAsyncScript = hasAsyncScript;
    }

    public boolean hasAsyncScript() {
        return hasAsyncScript;
    }

    public List getMessages() {
        return messages;
    }
}
