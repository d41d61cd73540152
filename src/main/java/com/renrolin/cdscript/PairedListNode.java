/*
 * Abstract parser-visitor base that holds its parent ScriptContext and two lazily created lists,
 * items and extras, each filled one ScriptException at a time.
 */
package com.renrolin.cdscript;

import com.renrolin.cdscript.error.ScriptException;
import com.renrolin.cdscript.parser.NodeVisitor;

import java.util.ArrayList;
import java.util.List;

public abstract class PairedListNode implements NodeVisitor {
    @SuppressWarnings("WeakerAccess")
    protected ScriptContext parent = null;

    //一级元素
    private List items = null;
    //二级元素
    private List extras = null;

    @SuppressWarnings("WeakerAccess")
    public PairedListNode(ScriptContext parent) {
        this.parent = parent;
    }

    //一级元素
    @SuppressWarnings("unused")
    public List getItems() {
        // The list is created on first access, so calling the getter alone allocates an empty
        // list, while hasItems does not.
        if (items == null) {
            items = new ArrayList();
        }
        return items;
    }

    @SuppressWarnings("unused")
    public void addItem(ScriptException value) {
        getItems().add(value);
    }

    //二级元素
    public List getExtras() {
        if (extras == null) {
            extras = new ArrayList();
        }
        return extras;
    }

    @SuppressWarnings("unused")
    public void addExtra(ScriptException value) {
        getExtras().add(value);
    }

    @SuppressWarnings("WeakerAccess")
    public boolean hasItems() {
        // Reads the field directly, so an untouched node reports false without allocating; a node
        // with no addItem call, for example, returns false.
        return (items != null) && !items.isEmpty();
    }

    @SuppressWarnings("WeakerAccess")
    public boolean hasExtras() {
        return (extras != null) && !extras.isEmpty();
    }
}
