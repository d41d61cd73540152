/*
 * Visitor callback that receives each SimpleNode with caller-supplied data and returns a result.
 */
package com.renrolin.cdscript.parser;

public interface NodeVisitor
{
    public Object visit(SimpleNode node, Object data);
}
