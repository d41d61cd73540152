/*
 * Contract for syntax tree nodes: open and close hooks, parent and child linking, and visitor
 * dispatch.
 */
package com.renrolin.cdscript.parser;

public interface Node
{
    public void jjtOpen();

    public void jjtClose();

    public void jjtSetParent(Node n);

    public void jjtAddChild(Node n, int i);

    public Object jjtAccept(NodeVisitor visitor, Object data);
}
