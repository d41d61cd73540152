/*
 * Records, for a BranchNode, which branch is still empty (first for true, last for false) and the
 * final frames of its blocks, which ConditionVisitor.propagateCondition links to the next node.
 */
package com.renrolin.cdscript.form;

class ChildState
{
    private boolean first = false;
    private boolean last = false;
    private VisitFrame[] children = null;

    public void setFirst( boolean flag )
    {
        first = flag;
    }

    public void setChildren( VisitFrame[] children )
    {
        this.children = children;
    }

    public boolean getFirst()
    {
        return first;
    }

    public void setLast( boolean flag )
    {
        last = flag;
    }

    public boolean getLast()
    {
        return last;
    }

    public VisitFrame[] getChildren()
    {
        return children;
    }

}
