package com.renrolin.cdscript.eval;

import com.renrolin.formula4j.Formula;

import java.util.Map;

/**
 * A rule node that evaluates a formula against the current values of a {@code VariableContext} and assigns the
 * result to a named variable.
 */
public class FormulaExpression implements RuleNode {

    /**
     * The name of the variable to assign the expression's computation result into.
     */
    private String expressionName = null;

    /**
     * The simple arithmetic expression represented by this expression.
     */
    private Formula formula = null;

    /**
     * The subsequent evaluation expression to perform or {@code null} if this is the last node.
     */
    private RuleNode next = null;


    /**
     * Default constructor.
     *
     * @param   anExpressionName The name of the variable to assign the expression's computation result into.
     * @param   anExpression A simple expression to yield the result of child expression evaluation.
     */
    public FormulaExpression(final String anExpressionName, final Formula anExpression) {
        // Neither argument is checked. next stays null until setNext is called, so a fresh node
        // ends its chain.
        expressionName = anExpressionName;
        formula = anExpression;
    }


    /**
     * {@inheritDoc} The computation result is then assigned into the given {@code VariableContext}, overwriting any
     * existing value mapped to the result name.
     *
     * @param   aContext The context that provides variable values to the executed expression.
     */
    @Override
    public RuleNode next(final VariableContext aContext) {
        final Map variables;
        // The variable map is rebuilt from the context on each call, so values assigned by earlier
        // nodes are visible. String variables appear only as their numeric hash. The wrapped
        // Formula is modified here, so one node must not be evaluated by two threads at once.
        final double result;

        // Extract a plain map of all numeric variables of the context.
        variables = aContext.toPlainMap();

        // Pass the plain map of variables to the wrapped Formula.
        formula.setVariables(variables);

        // Invoke the Formula's evaluation method and store the computed result.
        result = formula.evaluate();

        // Assign the computed result to the given context using this node's result variable name.
        aContext.assignValue(expressionName, result);

        // Return the next node so the next expression can be performed or null if this was the last node.
        return next;
    }


    /**
     * Sets the subsequent evaluation expression to perform.
     *
     * @param   anExpression The expression to set as the next node.
     */
    public void setNext(final RuleNode anExpression) {
        // A null argument makes this node the last one. A later call replaces the earlier
        // successor.
        next = anExpression;
    }

}
