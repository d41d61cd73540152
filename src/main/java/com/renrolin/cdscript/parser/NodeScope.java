package com.renrolin.cdscript.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal building service for generated parsers.
 */
public class NodeScope
{
    /**
     * markStack saves the enclosing scopeMark for each open scope. scopeMark is the stack size at
     * which the current scope began.
     */
    private List nodeStack;
    private List markStack;
    private boolean nodeCreated;
    private int stackSize;
    private int scopeMark;
    
    public NodeScope()
    {
        nodeStack = new ArrayList();
        markStack = new ArrayList();
        stackSize = 0;
        scopeMark = 0;
    }

    /**
     * Returns the root node of the AST.
     */
    public Node getRootNode()
    {
        return (Node)nodeStack.get(0);
    }

    /** Pushes a node onto the stack. */
    public void pushNode(Node n)
    {
        nodeStack.add(n);
        ++stackSize;
    }

    /**
     * Returns the node on the top of the stack, and removes it from the
     * stack.
     */
    public Node popNode()
    {
        // Popping below the mark leaves the current scope, so the enclosing mark is restored.
        if (--stackSize < scopeMark)
        {
            scopeMark = ((Integer)markStack.remove(markStack.size()-1)).intValue();
        }
        return (Node)nodeStack.remove(nodeStack.size()-1);
    }

    /**
     * Returns the number of children on the stack in the current node scope.
     */
    public int scopeSize()
    {
        return stackSize - scopeMark;
    }

    /**
     * Clears the current scope from all descendants.
     */
    public void clearScope(Node keep)
    {
        // Pops every node of the current scope, then restores the enclosing mark.
        while (stackSize > scopeMark)
        {
            popNode();
        }
        scopeMark = ((Integer)markStack.remove(markStack.size()-1)).intValue();
    }

    /**
     * Opens a new scope for the node n.
     */
    public void openScope(Node n)
    {
        markStack.add(new Integer(scopeMark));
        scopeMark = stackSize;
        n.jjtOpen();
    }

    /**
     * Closes the current node scope and restores the previous one.
     * If valid, all nodes in the current scope are made children of n
     * and n is pushed to the stack.
     */
    public void closeNode(Node n, boolean valid)
    {
        if (valid)
        {
            // Nodes pop in reverse, so counting a down gives each child its original position.
            // Example: with three nodes, the last one pushed becomes child 2.
            int a = scopeSize();

            scopeMark = ((Integer)markStack.remove(markStack.size()-1)).intValue();
            while (a-- > 0)
            {
                Node c = popNode();
                c.jjtSetParent(n);
                n.jjtAddChild(c, a);
            }
            n.jjtClose();
            pushNode(n);
            nodeCreated = true;
        }
        else
        {
            // The scope's nodes stay on the stack and now belong to the enclosing scope.
            scopeMark = ((Integer)markStack.remove(markStack.size()-1)).intValue();
            nodeCreated = false;
        }
    }
}
