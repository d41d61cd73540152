/*
 * Names each syntax tree node type by its index in a constant array; SimpleNode.toString returns
 * nodeNames[nodeType], so a node built with type 0 prints as "syntaxRoot".
 */
package com.renrolin.cdscript.parser;

/**
 * Names of the AST node types, indexed by node type.
 */
public interface ParserTreeConstants
{
    /**
     * Entries are positional: inserting or reordering one renames every type after it, and a node
     * type must lie between 0 and 34 for toString to succeed.
     */
    String[] nodeNames =
    {
        "syntaxRoot",
        "simpleBlock",
        "simpleAssign",
        "identifier",
        "simpleFormula",
        "calculateBlock",
        "statement",
        "ifStatement",
        "statementInIf",
        "statementInElse",
        "void",
        "assignStatement",
        "formulaStatement",
        "emptyStatement",
        "decoratorBlock",
        "decoratorItems",
        "decoratorItem",
        "decoratorValue",
        "commonStringList",
        "string",
        "mappingStringList",
        "mappingStringItem",
        "condition",
        "booleanOR",
        "booleanXOR",
        "booleanAND",
        "booleanNOT",
        "compareExpr",
        "comparatorEQ",
        "comparatorNEQ",
        "comparatorGE",
        "comparatorLE",
        "comparatorGT",
        "comparatorLT",
        "formula",
    };
}
