/*
 * Slot pair through which ConditionVisitor passes a built node, and for branches its ChildState,
 * from a child visit back to its caller.
 */
package com.renrolin.cdscript.form;

class VisitFrame
{
    private Object node = null;
    private Object state = null;

    public Object getNode()
    {
        return node;
    }

    public void setNode( Object node )
    {
        this.node = node;
    }

    public Object getState()
    {
        return state;
    }

    public void setState( Object state )
    {
        this.state = state;
    }

}
