/*
 * Turns a parsed script into a linked graph of rule nodes. visit dispatches on each tree node's
 * numeric type: simple statements become FormulaExpression nodes, comparisons and their groupings
 * become ComparisonCondition and ArrayExpression conditions, and if-statements become BranchNode
 * objects. Each child is visited with a fresh VisitFrame, into which it writes its built node
 * (and, for branches, a ChildState) for the caller to read back. Successive statements are chained
 * by propagateCondition, and the first one becomes the result. For models whose type is not 0, the
 * program cases report error SE20030 once and build nothing.
 */
package com.renrolin.cdscript.form;

import com.renrolin.cdscript.ModelSpec;
import com.renrolin.cdscript.PairedListNode;
import com.renrolin.cdscript.PlaceholderRegistry;
import com.renrolin.cdscript.ScriptContext;
import com.renrolin.cdscript.ScriptSource;
import com.renrolin.cdscript.TreeNode;
import com.renrolin.cdscript.error.ErrorFactory;
import com.renrolin.cdscript.eval.ArrayExpression;
import com.renrolin.cdscript.eval.BranchNode;
import com.renrolin.cdscript.eval.ComparisonCondition;
import com.renrolin.cdscript.eval.Condition;
import com.renrolin.cdscript.eval.FormulaExpression;
import com.renrolin.cdscript.eval.RuleNode;
import com.renrolin.cdscript.parser.SimpleNode;
import com.renrolin.formula4j.Formula;

import java.util.ArrayList;
import java.util.List;

public class ConditionVisitor extends PairedListNode
{
    /**
     * Used only to render identifier text for types 2 and 11.
     */
    private ScriptSource source = null;
    private ModelSpec model = null;
    /**
     * Supplies the placeholder name for formulas of types 4 and 12.
     */
    private PlaceholderRegistry namer = null;

    /**
     * First rule node of the top-level chain; null until a statement is built.
     */
    private RuleNode result = null;
    /**
     * Frame of the most recent top-level statement; it persists across type-5 nodes so their
     * statements form one chain until clearLastFrame resets it.
     */
    private VisitFrame lastFrame = null;

    /**
     * Keeps SE20030 to a single report per visitor, even when several program nodes are visited.
     */
    private boolean reportedError = false;

    public ConditionVisitor( ScriptContext context, ScriptSource source, ModelSpec model, PlaceholderRegistry namer )
    {
        super( context );
        this.source = source;
        this.model = model;
        this.namer = namer;
    }

    /**
     * Hooks next onto every open end of the statement held in frame. A FormulaExpression gets next
     * as its successor. A BranchNode gets next on its true or false side only where that block was
     * empty, then recurses into the last frames of its blocks. For example, with "if c {a}" and no
     * else, the branch's false side and a's successor both become next. Frames holding other node
     * types are left unchanged.
     */
    private void propagateCondition( VisitFrame frame, RuleNode next )
    {
        Object node = frame.getNode();
        ChildState childState = null;

        // Pass the set condition to all the "terminal" nodes in the frame tree.
        if ( node instanceof FormulaExpression )
        {
            FormulaExpression expression = (FormulaExpression) node;
            expression.setNext( next );
        }
        else
        if ( node instanceof BranchNode )
        {
            BranchNode branch = (BranchNode) node;

            childState = (ChildState) frame.getState();

            if ( childState.getFirst() == true )
            {
                branch.setTrueBranch( next );
            }

            if ( childState.getLast() == true )
            {
                branch.setFalseBranch( next );
            }

            VisitFrame[] children = childState.getChildren();

            if ( ( children != null ) && ( children.length != 0 ) )
            {
                for ( int idx = 0; idx < children.length; idx++ )
                {
                    propagateCondition( children[ idx ], next );
                }
            }
        }

    }

    /**
     * Always returns data unchanged; built nodes travel back through the frames instead.
     */
    @Override
    public Object visit( SimpleNode simpleNode, Object data )
    {
        // Basically, ignore all calls from nodes if this visitor already encountered an error.
        if ( !hasExtras() )
        {
            TreeNode thisNode = (TreeNode) simpleNode;
            // Null at the root, since the walk starts without a frame; only the cases that call
            // setNode need one from their caller.
            VisitFrame frame = (VisitFrame) data;
            int type = thisNode.getType();

            switch ( type )
            {
                case 1:

                    // The single child statement becomes the result directly, without being linked
                    // to anything or recorded as lastFrame.
                    if ( model.getType() == 0 )
                    {
                        TreeNode childNode = (TreeNode) thisNode.getChild( 0 );
                        VisitFrame childFrame = new VisitFrame();
                        childNode.jjtAccept( ConditionVisitor.this, childFrame );
                        result = (RuleNode) childFrame.getNode();
                    }
                    else
                    if ( reportedError == false )
                    {
                        // The error is built in the visitor's locale; type 2 makes it a
                        // ScriptSyntaxException.
                        addItem( ErrorFactory.getInstance( parent.getLocale() ).newError( 2, "SE20030" ) );
                        reportedError = true;
                    }
                    break;

                case 5:

                    if ( model.getType() == 0 )
                    {
                        int numChildren = thisNode.getNumChildren();

                        for ( int idx = 0; idx < numChildren; idx++ )
                        {
                            TreeNode conditionGroup = (TreeNode) thisNode.getChild( idx );
                            // Each child is a group whose first child is the statement; type-13
                            // statements are skipped, so children A, 13, B give result A with A
                            // linked to B.
                            TreeNode childNode = (TreeNode) conditionGroup.getChild( 0 );

                            if ( childNode.getType() != 13 )
                            {
                                VisitFrame childFrame = new VisitFrame();
                                childNode.jjtAccept( ConditionVisitor.this, childFrame );

                                RuleNode conditionNode = (RuleNode) childFrame.getNode();

                                // Only the first statement built sets result; because lastFrame
                                // persists, a later type-5 node links its first statement after
                                // the previous node's last one.
                                if ( result == null )
                                {
                                    result = conditionNode;
                                }

                                if ( lastFrame != null )
                                {
                                    propagateCondition( lastFrame, conditionNode );
                                }

                                lastFrame = childFrame;
                            }
                        }
                    }
                    else
                    if ( reportedError == false )
                    {
                        addItem( ErrorFactory.getInstance( parent.getLocale() ).newError( 2, "SE20030" ) );
                        reportedError = true;
                    }
                    break;

                // Any unlisted type is transparent: its children are visited with the same data,
                // so a frame passed in is shared with them. Listing default before other cases
                // does not change which case matches.
                default:

                    thisNode.childrenAccept( ConditionVisitor.this, data );
                    break;

                // The whole subtree of a type-14 node is skipped.
                case 14:

                    break;

                case 4:
                case 12:

                    // Child 0 must hold a Formula as its value; namer gives the name under which
                    // the expression is registered.
                    TreeNode expressionNode = (TreeNode) thisNode.getChild( 0 );
                    Formula formula = (Formula) expressionNode.getValue();
                    String name = namer.getPlaceholder( formula );

                    frame.setNode( new FormulaExpression( name, formula ) );
                    break;

                case 2:
                case 11:

                    // The identifier's text, rendered from the script source, names the formula
                    // held by child 1.
                    String identifierName = ((TreeNode) thisNode.getChild( 0 )).render( source );
                    Formula identifierFormula = (Formula) ((TreeNode) thisNode.getChild( 1 )).getValue();

                    frame.setNode( new FormulaExpression( identifierName, identifierFormula ) );
                    break;

                case 27:

                    Formula leftExpression = (Formula) ((TreeNode) thisNode.getChild( 0 )).getValue();
                    // The middle child's node type selects the operator: types 28 to 33 map to 0
                    // to 5 (for example 30 gives 2), and any other type leaves -1.
                    int flags = ((TreeNode) thisNode.getChild( 1 )).getType();
                    int compareType = -1;
                    Formula rightExpression = (Formula) ((TreeNode) thisNode.getChild( 2 )).getValue();

                    switch ( flags )
                    {
                        case 28:
                            compareType = 0;
                            break;
                        case 29:
                            compareType = 1;
                            break;
                        case 30:
                            compareType = 2;
                            break;
                        case 31:
                            compareType = 3;
                            break;
                        case 32:
                            compareType = 4;
                            break;
                        case 33:
                            compareType = 5;
                            break;
                    }

                    frame.setNode( new ComparisonCondition( leftExpression, compareType, rightExpression ));
                    break;

                case 26:

                    // The single child condition is wrapped in an ArrayExpression with code 3.
                    TreeNode comparisonNode = (TreeNode) thisNode.getChild( 0 );
                    VisitFrame leftFrame = new VisitFrame();
                    comparisonNode.jjtAccept( ConditionVisitor.this, leftFrame );

                    frame.setNode( new ArrayExpression( 3, new Condition[] { (Condition) leftFrame.getNode() } ) );
                    break;

                case 25:

                    int orConditionCount = thisNode.getNumChildren();
                    Condition[] orConditionList = new Condition[ orConditionCount ];

                    // Each child condition gets its own frame; all are kept in child order in an
                    // ArrayExpression with code 2.
                    for ( int idx = 0; idx < orConditionCount; idx++ )
                    {
                        comparisonNode = (TreeNode) thisNode.getChild( idx );
                        leftFrame = new VisitFrame();
                        comparisonNode.jjtAccept( ConditionVisitor.this, leftFrame );

                        orConditionList[ idx ] = (Condition) leftFrame.getNode();
                    }

                    frame.setNode( new ArrayExpression( 2, orConditionList ) );
                    break;

                // Same pattern as type 25, with code 1.
                case 24:

                    int andConditionCount = thisNode.getNumChildren();
                    Condition[] andConditionList = new Condition[ andConditionCount ];

                    for ( int idx = 0; idx < andConditionCount; idx++ )
                    {
                        comparisonNode = (TreeNode) thisNode.getChild( idx );
                        leftFrame = new VisitFrame();
                        comparisonNode.jjtAccept( ConditionVisitor.this, leftFrame );

                        andConditionList[ idx ] = (Condition) leftFrame.getNode();
                    }

                    frame.setNode( new ArrayExpression( 1, andConditionList ) );
                    break;

                // Same pattern again, with code 0.
                case 23:

                    int conditionCount = thisNode.getNumChildren();
                    Condition[] conditionList = new Condition[ conditionCount ];

                    for ( int idx = 0; idx < conditionCount; idx++ )
                    {
                        comparisonNode = (TreeNode) thisNode.getChild( idx );
                        leftFrame = new VisitFrame();
                        comparisonNode.jjtAccept( ConditionVisitor.this, leftFrame );

                        conditionList[ idx ] = (Condition) leftFrame.getNode();
                    }

                    frame.setNode( new ArrayExpression( 0, conditionList ) );
                    break;

                case 22:

                    // The child's condition is passed up as it is, with no wrapper around it.
                    comparisonNode = (TreeNode) thisNode.getChild( 0 );
                    VisitFrame notExpressionNode = new VisitFrame();
                    comparisonNode.jjtAccept( ConditionVisitor.this, notExpressionNode );

                    frame.setNode( (Condition) notExpressionNode.getNode() );
                    break;

                case 7:

                    // Build the branch from the condition, the "then" block and the optional "else" block,
                    // marking in the childState which branches still need a following node
                    TreeNode ifConditionNode = (TreeNode) thisNode.getChild( 0 );
                    VisitFrame ifConditionFrame = new VisitFrame();
                    // Child 0 is always the condition; the then block is child 1.
                    ifConditionNode.jjtAccept( ConditionVisitor.this, ifConditionFrame );
                    Condition ifCondition = (Condition) ifConditionFrame.getNode();
                    BranchNode branch = new BranchNode( ifCondition );
                    ChildState childState = new ChildState();
                    List framesList = new ArrayList();

                    // Handle the positive ("then") block
                    TreeNode thenNode = (TreeNode) thisNode.getChild( 1 );
                    RuleNode node = null;
                    VisitFrame thenFrame = null;
                    VisitFrame lastThenFrame = null;
                    int numThenParts = thenNode.getNumChildren();

                    for ( int idx = 0; idx < numThenParts; idx++ )
                    {
                        TreeNode conditionGroup = (TreeNode) thenNode.getChild( idx );
                        TreeNode childNode = (TreeNode) conditionGroup.getChild( 0 );

                        // Type-13 statements are skipped here as at top level, and the remaining
                        // then statements are chained in order.
                        if ( childNode.getType() != 13 )
                        {
                            thenFrame = new VisitFrame();
                            childNode.jjtAccept( ConditionVisitor.this, thenFrame );

                            RuleNode conditionNode = (RuleNode) thenFrame.getNode();

                            if ( node == null )
                            {
                                node = conditionNode;
                            }

                            if ( lastThenFrame != null )
                            {
                                propagateCondition( lastThenFrame, conditionNode );
                            }

                            lastThenFrame = thenFrame;
                        }
                    }

                    // An empty then block leaves the true side unset and flags it, so a later
                    // propagateCondition fills it with the following node.
                    if ( node != null )
                    {
                        branch.setTrueBranch( node );
                    }
                    else
                    {
                        childState.setFirst( true );
                    }

                    // Only the last then frame is kept, since earlier statements in the block
                    // already lead to their successors.
                    if ( lastThenFrame != null )
                    {
                        framesList.add( lastThenFrame );
                    }

                    // Handle the negative ("else") block, if it exists
                    node = null;
                    VisitFrame elseFrame = null;

                    // An else block exists only when the node has exactly three children.
                    if ( thisNode.getNumChildren() == 3 )
                    {
                        TreeNode elseNode = (TreeNode) thisNode.getChild( 2 );
                        RuleNode conditionNode;
                        VisitFrame lastElseFrame = null;
                        int numElseParts = elseNode.getNumChildren();

                        for ( int idx = 0; idx < numElseParts; idx++ )
                        {
                            TreeNode conditionGroup = (TreeNode) elseNode.getChild( idx );
                            TreeNode childNode = (TreeNode) conditionGroup.getChild( 0 );

                            if ( childNode.getType() != 13 )
                            {
                                elseFrame = new VisitFrame();
                                childNode.jjtAccept( ConditionVisitor.this, elseFrame );

                                conditionNode = (RuleNode) elseFrame.getNode();

                                if ( node == null )
                                {
                                    node = conditionNode;
                                }

                                if ( lastElseFrame != null )
                                {
                                    propagateCondition( lastElseFrame, conditionNode );
                                }

                                lastElseFrame = elseFrame;
                            }
                        }

                        if ( lastElseFrame != null )
                        {
                            framesList.add( lastElseFrame );
                        }
                    }

                    // A missing or empty else block flags the false side in the same way.
                    if ( node != null )
                    {
                        branch.setFalseBranch( node );
                    }
                    else
                    {
                        childState.setLast( true );
                    }

                    // Write the visit frames to the state object
                    if ( !framesList.isEmpty() )
                    {
                        VisitFrame[] children = new VisitFrame[ framesList.size() ];
                        framesList.toArray( children );
                        childState.setChildren( children );
                    }

                    // Node and state are written together; propagateCondition reads the state back
                    // from this frame.
                    frame.setNode( branch );
                    frame.setState( childState );
                    break;

            } // switch
        } // if

        return data;
    }

    /**
     * For other model types, type-5 nodes build nothing, so lastFrame is never set and needs no
     * clearing.
     */
    public void clearLastFrame()
    {
        if ( model.getType() == 0 )
        {
            lastFrame = null;
        }

    }

    /**
     * Null when nothing was built, which includes every model whose type is not 0.
     */
    public RuleNode getResult()
    {
        return result;
    }

}
