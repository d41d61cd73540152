/*
 * Generic syntax tree node holding a type index, a parent link, a child array, an attached value,
 * and first and last tokens. NodeScope.closeNode links children to it by index and sets their
 * parent, visitors enter it through jjtAccept, and childrenAccept walks its children in order.
 */
package com.renrolin.cdscript.parser;

public class SimpleNode implements Node
{
    protected Node parent;
    protected Node[] children;
    protected int nodeType;
    protected Object value;
    protected Token firstToken;
    protected Token lastToken;

    public SimpleNode(int n)
    {
        nodeType = n;
    }

    @Override
    public void jjtOpen()
    {
    }

    @Override
    public void jjtClose()
    {
    }

    @Override
    public void jjtSetParent(Node n)
    {
        parent = n;
    }
        
    public Node getParent()
    {
        return parent;
    }

    @Override
    public void jjtAddChild(Node n, int i)
    {
        // NodeScope.closeNode adds children from the highest index down, so the first call sizes
        // the array at once; three children arrive as 2, 1, 0 and create one array of length 3.
        if (children == null)
        {
            children = new Node[i + 1];
        }
        else if (i >= children.length)
        {
            // Growing copies the old entries and leaves new slots null until they are filled.
            Node c[] = new Node[i + 1];

            System.arraycopy(children, 0, c, 0, children.length);
            children = c;
        }
        children[i] = n;
    }

    public Node getChild(int i)
    {
        return children[i];
    }

    public int getNumChildren()
    {
        // Counts array slots, including any slot not yet filled.
        return (children == null) ? 0 : children.length;
    }

    public void setFirstToken(Token token)
    {
        this.firstToken = token;
    }

    public void setLastToken(Token token)
    {
        this.lastToken = token;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }

    @Override
    public Object jjtAccept(NodeVisitor visitor, Object data)
    {
        return visitor.visit(this, data);
    }

    /**
     * Returns the incoming data unchanged and discards the children's results.
     */
    public Object childrenAccept(NodeVisitor visitor, Object data)
    {
        if (children != null)
        {
            for (int i = 0; i < children.length; ++i)
            {
                children[i].jjtAccept(visitor, data);
            }
        }
        return data;
    }
    
    /** Returns the name of the node type. **/
    @Override
    public String toString()
    {
        return ParserTreeConstants.nodeNames[nodeType];
    }
}
