package com.renrolin.formula4j;

import com.renrolin.common.StringUtils;
import com.renrolin.common.locale.LocaleCache;
import com.renrolin.common.locale.LocaleFactory;
import com.renrolin.formula4j.error.FormulaErrorFactory;
import com.renrolin.formula4j.error.FormulaException;
import java.util.Iterator;
import java.util.Locale;

/**
 * Generates JavaScript code.  The generator is bound to a locale that is used to lookup
 * named functions and operators.
 */
public class JsCodeGenerator {
    /**
     * Caches JsCodeGenerators for the different locales.
     */
    private static final LocaleCache cache = new LocaleCache();
    private static final LocaleFactory factory = new JsCodeGeneratorFactory();

    /**
     * Bound locale used to lookup named functions and operators.
     */
    private Locale locale = null;

    /**
     * Constructor.
     *
     * @param locale bound to this locale.
     */
    JsCodeGenerator(Locale locale) {
        this.locale = locale;
    }

    /**
     * Returns a cached instance of this class for the given locale.
     *
     * @param locale lookup based on this locale.
     * @return cached instance.
     */
    public static synchronized JsCodeGenerator getInstance(Locale locale) {
        // Synchronized so that concurrent callers do not race on the shared cache.
        return (JsCodeGenerator) cache.get(locale, factory);
    }

    /**
     * Resolves a constant to a variable name.  If the constant is not already resolved the
     * assignment to the JavaScript variable is returned in the buffer.  The definition of
     * the assignment is added to the buffer.
     *
     * @param names    resolved so far
     * @param buffer   receives the values assigned to the JavaScript variables.
     * @param instance JavaScript instance
     * @param c        define this constant.
     * @return the variable name of the constant c.
     */
    private String resolveConstant(NameRegistry names, StringBuffer buffer, String instance,
                                   Constant c) {
        // Each constant's assignment is emitted at most once per registry. Later calls only return
        // the stored name.
        String name = names.lookupName(c);
        if (name == null) {
            name = names.assignName(c);
            appendAssignment(buffer, instance, name, c);
        }
        return name;
    }

    /**
     * Resolves an operator to an operator variable name.  If the operator is not already resolved
     * its definition is appended to the buffer.
     *
     * @param names    resolved so far
     * @param buffer   receives the assignments of JavaScript operator variables.
     * @param instance JavaScript
     * @param o        define this operator.
     * @return the variable name of the operator o.
     */
    private String resolveOperator(NameRegistry names, StringBuffer buffer, String instance,
                                   Operator o) {
        String name = names.lookupName(o);
        if (name == null) {
            // The name is registered before the definition is written, so a node that refers back
            // to this operator gets the name instead of recursing. If the throw below fires, the
            // name stays registered without a definition.
            name = names.assignName(o);

            // A built-in script operator takes precedence over the operator's own function. The
            // cast fails if the library returns any other kind of object.
            ScriptOperator standard = (ScriptOperator)
                    BuiltinFormulaLibrary.getInstance(locale).
                            getOperator(o.getNameSpace(), o.getSymbol(), o.arity());
            if (standard != null) {
                standard.appendFunction(buffer, instance, name);
            } else {
                DoubleArrayFunction opEval = o.getFunction();
                if (opEval instanceof AbstractFormulaNode) {
                    appendFunctionDefinition(names, buffer, instance, name,
                            (AbstractFormulaNode) opEval);
                } else {
                    throw new FormulaException(
                            "Can't find JavaScript implementation for operator \"" +
                                    o.getSymbol() + "\" (operandCount=" + o.arity() + ")!");
                }
            }
        }
        return name;
    }

    /**
     * Resolves a function to a function variable name.  If the function is not already resolved
     * its definition is appended to the buffer.
     *
     * @param names    resolved so far.
     * @param buffer   receives the assignments of JavaScript function variables.
     * @param instance JavaScript
     * @param f        define this function.
     * @return the variable name of the function f.
     */
    private String resolveFunction(NameRegistry names, StringBuffer buffer, String instance,
                                   Function f) {
        String name = names.lookupName(f);
        if (name == null) {
            // Registered before writing the definition, for the same reason as in resolveOperator.
            name = names.assignName(f);

            CustomFunction standard = (CustomFunction) BuiltinFormulaLibrary.getInstance(
                    locale).getFunction(f.getNameSpace(), f.getName(), f.arity());

            if (standard != null) {
                standard.writeDefinition(buffer, instance, name);
            } else {
                // A CustomFunction that is not among the built-ins returns null here, so it
                // reaches the throw.
                DoubleArrayFunction fEval = f.getImplementation();
                if (fEval instanceof AbstractFormulaNode) {
                    appendFunctionDefinition(names, buffer, instance, name,
                            (AbstractFormulaNode) fEval);
                } else {
                    throw new FormulaException(
                            "Can't find JavaScript implementation for function \"" + f.getName() +
                                    "\" (operandCount=" + f.arity() + ")!");
                }
            }
        }
        return name;
    }

    /**
     * Appends the JavaScript function definition of a formula node and its children
     * to the given buffer.
     *
     * @param names    resolved so far.
     * @param buffer   receives the function definition.
     * @param instance JavaScript
     * @param name     function/operator variable name.
     * @param fEval    define this function/operator.
     */
    private void appendFunctionDefinition(NameRegistry names, StringBuffer buffer, String instance,
                                          String name, AbstractFormulaNode fEval) {

        // Definitions first met inside this node go into a separate buffer and are appended after
        // this definition, so the two never interleave. The emitted this.name references are read
        // only when the function runs, so definition order does not matter.
        StringBuffer children = null;

        String[] parameterNames = fEval.getNames();
        int parameterCount = parameterNames.length;

        Formula f = fEval.getFormula();

        // For two parameters this emits instance.name=function($0,$1){return
        // this.c([...],{"$0":$0,"$1":$1});}; followed by any child definitions.
        buffer.append(instance).append('.').append(name).append("=function(");
        appendParamList(buffer, parameterCount);
        buffer.append("){");
        buffer.append("return this").append('.').append("c").append("([");

        /**append formula elements*/
        Iterator iter = f.getElements().iterator();
        // Elements must be in postfix order, because the runtime pops an operator's arguments from
        // the values pushed before it. For 2 + x the array holds a t:0 literal, a t:1 reference to
        // "$0", then a t:2 entry with c:2.
        while (iter.hasNext()) {
            Object element = iter.next();
            if (element instanceof Operand) {
                Operand operand = (Operand) element;
                int operandType = operand.getType();
                if (operandType == 2) {
                    // number literal
                    appendNumberLiteral(buffer, operand.getValue());
                } else if (operandType == 1) {
                    // constant
                    Constant constant = operand.getConstant();
                    String constantName = names.lookupName(constant);
                    if (constantName == null) {
                        if (children == null) {
                            children = new StringBuffer();
                        }
                        constantName = resolveConstant(names, children, instance, constant);
                    }
                    appendVarRef(buffer, constantName);
                } else if (operandType == 0) {
                    // parameter, mapped to its position in the parameter list
                    StringBuffer parameterRef = new StringBuffer();

                    String s = operand.getDataString();
                    // Maps the operand's name to its position: the first parameter name matching
                    // at index i gives "$i". No match throws below.
                    for (int i = 0; i < parameterCount; i++) {
                        if (StringUtils.isEqual(s, parameterNames[i])) {
                            parameterRef.append('$').append(i);
                            break;
                        }
                    }
                    if (parameterRef.length() == 0) {
                        throw new FormulaException(
                                "Can't find parameter \"" + s + "\" in function parameter list");
                    }
                    appendParamName(buffer, parameterRef.toString());
                } else {
                    throw FormulaErrorFactory.getInstance(locale).newError(0,
                            "FE00019");
                }
            } else if (element instanceof FormulaFunction) {
                FormulaFunction fe = (FormulaFunction) element;

                String elementName = names.lookupName(fe);
                if (elementName == null) {
                    if (children == null) {
                        children = new StringBuffer();
                    }
                    if (fe instanceof Function) {
                        elementName = resolveFunction(names, children, instance, (Function) fe);
                    } else if (fe instanceof Operator) {
                        elementName = resolveOperator(names, children, instance, (Operator) fe);
                    } else {
                        throw FormulaErrorFactory.getInstance(locale).newError(
                                3,
                                "FE30069");
                    }
                }
                appendOperandRef(buffer, elementName, fe.arity());
            } else {
                throw FormulaErrorFactory.getInstance(locale).newError(
                        3, "FE30069");
            }
            // Commas go only between elements, so the array literal has no trailing comma.
            if (iter.hasNext()) {
                buffer.append(',');
            }
        }
        // The parameter map lets the runtime resolve {t:1,n:"$i"} through v["$i"].
        buffer.append("],{");
        appendParamMap(buffer, parameterCount);
        buffer.append("});");
        buffer.append("};");

        /**append children*/
        if (children != null) {
            buffer.append(children);
        }
    }

    /**
     * Appends a number literal which can be evaluated by the JavaScript formula runtime method.
     * Example:<br>
     * {t:0,v:2.5}
     *
     * @param buffer record the JavaScript.
     * @param value  constant value.
     */
    private void appendNumberLiteral(StringBuffer buffer, double value) {
        // t:0 makes the runtime push v as it is.
        buffer.append('{');
        buffer.append("t").append(':').append(0).append(',')
                .append("v").append(':').append(StringUtils.formatNumber(value));
        buffer.append('}');
    }

    /**
     * Appends the JavaScript function parameter list.
     *
     * @param buffer         receives the result.
     * @param parameterCount number of parameters.
     */
    private void appendParamList(StringBuffer buffer, int parameterCount) {
        // Three parameters give "$0,$1,$2"; zero parameters give an empty list.
        if (parameterCount != 0) {
            for (int i = 0; i < parameterCount; i++) {
                buffer.append('$').append(i);
                if (i != parameterCount - 1) {
                    buffer.append(',');
                }
            }
        }
    }

    /**
     * Appends a child function/operator as a operand of this function/operator.
     *
     * @param buffer   receives the operand reference.
     * @param name     name of the child function/operator.
     * @param arity operandCount
     */
    private void appendOperandRef(StringBuffer buffer, String name, int arity) {
        // t:2 makes the runtime pop c values, pass them to this.name and push the result. c must
        // therefore equal the number of values the preceding elements pushed for this call.
        buffer.append('{');
        buffer.append("t").append(':').append(2).append(',')
                .append("p").append(":this.").append(name).append(',')
                .append("c").append(':').append(arity);
        buffer.append('}');
    }

    /**
     * Appends the constant assignment to the buffer.
     *
     * @param buffer   receives the assignments of JavaScript constants.
     * @param instance JavaScript
     * @param name     constant variable name.
     * @param c        constant to define.
     */
    private void appendAssignment(StringBuffer buffer, String instance, String name, Constant c) {
        // Written as a property on instance, so generated functions read it through this.name at
        // call time.
        buffer.append(instance).append('.').append(name).append('=')
                .append(c.getValue()).append(';');
    }

    /**
     * Writes the parameter mapping to the buffer.  This is an internal data structure used
     * for parameter lookup when evaluating the function in the JavaScript runtime.<br>
     * Example:<br>
     * "$0":$0,"$1":$1,"$2":$2
     *
     * @param buffer         receives the result.
     * @param parameterCount number of parameters.
     */
    private void appendParamMap(StringBuffer buffer, int parameterCount) {
        int i;
        if (parameterCount != 0) {
            // Two parameters give "$0":$0,"$1":$1.
            for (i = 0; i < parameterCount; i++) {
                buffer.append("\"$");
                buffer.append(i);
                buffer.append("\":");
                buffer.append('$').append(i);
                if (i != parameterCount - 1) {
                    buffer.append(',');
                }
            }
        }
    }

    /**
     * Appends a JavaScript variable reference.
     *
     * @param buffer receives the result.
     * @param name   JavaScript variable name.
     */
    private void appendVarRef(StringBuffer buffer, String name) {
        // this.name is read when the array literal is built, that is on each call, so it sees the
        // property's current value.
        buffer.append('{')
                .append("t").append(':').append(0).
                append(',')
                .append("v").append(":this.").append(name)
                .append('}');
    }

    /**
     * Appends a JavaScript parameter reference.
     *
     * @param buffer receives the result.
     * @param name   JavaScript parameter name.
     */
    private void appendParamName(StringBuffer buffer, String name) {
        // t:1 makes the runtime push v[name]. The name is written inside double quotes as it is.
        buffer.append('{')
                .append("t").append(':').append(1).
                append(',')
                .append("n").append(":\"").append(name).append('"')
                .append('}');
    }

    /**
     * Appends the JavaScript definition of a formula.
     *
     * @param names    resolved so far.
     * @param buffer   receives the definition.
     * @param instance JavaScript
     * @param f        formula.
     * @return variable name of the formula.
     */
    public String generateFunction(NameRegistry names, StringBuffer buffer, String instance,
                                   Formula f) {

        // If this formula was already generated with the same registry, returns the existing name
        // without emitting anything.
        String name = names.lookupName(f);
        if (name == null) {
            name = names.assignName(f);

            StringBuffer children = null;

            // The top-level function takes one object v, and parameter operands are looked up in v
            // by their own names, unlike nested definitions, which use $i. The helper instance.c
            // from appendRuntimeHelper must also be emitted.
            buffer.append(instance).append('.').append(name).append("=function(v){");
            buffer.append("return this.").append("c").append("([");

            /**append formula elements*/
            Iterator iter = f.getElements().iterator();
            while (iter.hasNext()) {
                Object element = iter.next();
                if (element instanceof Operand) {
                    Operand operand = (Operand) element;
                    int operandType = operand.getType();
                    if (operandType == 2) {
                        // number literal
                        appendNumberLiteral(buffer, operand.getValue());
                    } else if (operandType == 1) {
                        // constant
                        Constant constant = operand.getConstant();
                        String constantName = names.lookupName(constant);
                        if (constantName == null) {
                            if (children == null) {
                                children = new StringBuffer();
                            }
                            constantName = resolveConstant(names, children, instance, constant);
                        }
                        appendVarRef(buffer, constantName);
                    } else if (operandType == 0) {
                        // parameter
                        String paraName = operand.getDataString();
                        appendParamName(buffer, paraName);
                    } else {
                        throw FormulaErrorFactory.getInstance(locale).newError(
                                0, "FE00019");
                    }
                } else if (element instanceof FormulaFunction) {
                    FormulaFunction fe = (FormulaFunction) element;

                    String elementName = names.lookupName(fe);
                    if (elementName == null) {
                        if (children == null) {
                            children = new StringBuffer();
                        }
                        if (fe instanceof Function) {
                            elementName = resolveFunction(names, children, instance, (Function) fe);
                        } else if (fe instanceof Operator) {
                            elementName = resolveOperator(names, children, instance, (Operator) fe);
                        } else {
                            throw FormulaErrorFactory.getInstance(locale)
                                    .newError(3,
                                            "FE30069");
                        }
                    }
                    appendOperandRef(buffer, elementName, fe.arity());
                } else {
                    throw FormulaErrorFactory.getInstance(locale).newError(
                            3, "FE30069");
                }
                if (iter.hasNext()) {
                    buffer.append(',');
                }
            }
            buffer.append("],v);");
            buffer.append("};");

            /**append children*/
            if (children != null) {
                buffer.append(children);
            }
        }
        return name;
    }

    /**
     * Appends the runtime JavaScript implementation to the buffer.  Defines a JavaScript
     * method. Example:<br>
     * <pre>
     * $.c=function(p,v){
     * var s=[];
     * for(var i=0;i<p.length;i++){
     *   var o=p[i];
     *   if(o.t==0){
     *     s.push(o.v);
     *   }else if(o.t==1){
     *     s.push(v[o.n]);
     *   }else if(o.t==2){
     *     var tp=[];
     *     for(var j=o.c-1;j>=0;j--){
     *       tp[j]=s.pop();
     *     }
     *     s.push(o.p.apply(this,tp));
     *   }
     * }
     * if(s.length!=1){
     *   return NaN;
     * }
     * return s.pop();
     * };
     * </pre>
     *
     * @param buffer   receives the JavaScript definition.
     * @param instance JavaScript
     */
    public void appendRuntimeHelper(StringBuffer buffer, String instance) {
        // tp is filled from index c-1 down to 0, so the first popped value becomes the last
        // argument and argument order is kept. An empty element list, or leftover values on the
        // stack, returns NaN.
        buffer.append(instance).append('.').append("c").append("=function(p,v){")
                .append("var s=[];")
                .append("for(var i=0;i<p.length;i++){")
                .append("var o=p[i];")
                .append("if(o.")
                .append("t")
                .append("==")
                .append(0)
                .append("){")
                .append("s.push(o.")
                .append("v")
                .append(");")
                .append("}else if(o.")
                .append("t")
                .append("==")
                .append(1)
                .append("){")
                .append("s.push(v[o.")
                .append("n")
                .append("]);")
                .append("}else if(o.")
                .append("t")
                .append("==")
                .append(2)
                .append("){")
                .append("var tp=[];")
                .append("for(var j=o.")
                .append("c")
                .append("-1;j>=0;j--){")
                .append("tp[j]=s.pop();}")
                .append("s.push(o.")
                .append("p")
                .append(".apply(this,tp));}")
                .append('}')
                .append("if(s.length!=1){")
                .append("return NaN;}")
                .append("return s.pop();};");
    }

    /**
     * Appends the JavaScript runtime method invocation to the buffer.  Example:<br>
     * instance.name(params)
     *
     * @param buffer   receives the JaveScript statement.
     * @param instance JavaScript
     * @param name     variable of the formula.
     * @param params   parameter list string for the runtime evaluation.
     */
    public void appendCall(StringBuffer buffer, String instance, String name, String params) {
        // No trailing semicolon is added. params is inserted verbatim as the argument expression,
        // such as the v object read by a generated formula.
        buffer.append(instance).append('.').append(name).append('(').append(params).append(')');
    }
}
