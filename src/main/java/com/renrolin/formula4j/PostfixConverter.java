/*
 * Turns the infix sequence of syntax elements into a postfix list for the evaluator, using an
 * operator stack in the manner of the shunting-yard method. Binary operators wait on the stack by
 * priority. Opening elements of types 4, 6 and 8 are pushed and later matched by closing types 5,
 * 7 and 9 with the same pair id. Prefix unary operators are set aside in stacks keyed by the
 * operand or pair id they apply to, and are emitted right after that operand or closed group;
 * postfix runs are emitted at once.
 */
package com.renrolin.formula4j;

import com.renrolin.common.locale.LocaleCache;
import com.renrolin.common.locale.LocaleFactory;
import com.renrolin.formula4j.config.FormulaGlobalConfig;
import com.renrolin.formula4j.error.FormulaErrorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

class PostfixConverter {

    private static final LocaleCache cache = new LocaleCache();

    private static final LocaleFactory factory = new PostfixConverterFactory();

    private Locale locale = null;

    PostfixConverter(Locale locale) {
        this.locale = locale;
    }

    /**
     * Asks the static cache for the locale's converter, letting the factory build one on first
     * request.
     */
    public static synchronized PostfixConverter getInstance(Locale locale) {
        return (PostfixConverter) cache.get(locale, factory);
    }

    /**
     * Walks the elements once with index i, which inner loops may advance further; those loops
     * step i back by one before the shared increment at the bottom, so the element that ended them
     * is handled next. The result holds only Operand, Operator and Function objects.
     */
    public List convertToPostfix(String formula, SyntaxElement[] elements) {
        List arithmeticUnits = new ArrayList(elements.length);
        Stack stack = new Stack();
        // The last operand, or the pair id of the last closed group, which postfix operators
        // attach to.
        Object prevObject = null;
        // Maps an operand or a pair id to the prefix operators waiting for it; created at the
        // first prefix operator.
        Map funcStacks = null;
        // true unless the following element is a postfix unary operator
        boolean noPostfixFollows = false;
        // Decides which comes first for an operand that has both prefix and postfix operators.
        // Order 0 emits prefixes first, so -x! becomes x - !, and order 1 emits postfixes first,
        // giving x ! -. Any other configured order is an error.
        boolean parenthesesAsImplicitPreOps = true;
        int operatorOrder = FormulaGlobalConfig.getInstance(locale).getOneOperandOperatorOrder();
        if (operatorOrder == 0) {
            parenthesesAsImplicitPreOps = true;
        } else {
            if (operatorOrder != 1) {
                throw FormulaErrorFactory.getInstance(locale).newErrorWithArg(0, "FE00020", String.valueOf(operatorOrder));
            }

            parenthesesAsImplicitPreOps = false;
        }

        int i = 0;

        while (i < elements.length) {
            SyntaxElement syntaxElement = elements[i];
            int type = syntaxElement.getType();
            int elementType;
            switch (type) {
                // Operand types go straight to the output; if no postfix operator follows, any
                // prefix operators waiting on this operand follow it, innermost first.
                case 0:
                case 1:
                case 2:
                    Operand operand = syntaxElement.getOperand();
                    arithmeticUnits.add(operand);
                    int nextIndex;
                    SyntaxElement nextElement;
                    Operator nextOp;
                    // Short-circuiting keeps each cast from running unless the earlier tests found
                    // an operator element after this one.
                    noPostfixFollows = (nextIndex = i + 1) >= elements.length
                            || (nextElement = elements[nextIndex]).getType() != 3
                            || (nextOp = (Operator) nextElement.getArithmeticUnit()).arity() != 1
                            || nextOp.getPosition() != 2;
                    if (noPostfixFollows && funcStacks != null) {
                        Stack funcStack;
                        if ((funcStack = (Stack) funcStacks.get(operand)) != null) {
                            while (!funcStack.isEmpty()) {
                                arithmeticUnits.add(funcStack.pop());
                            }
                        }

                        prevObject = operand;
                    } else {
                        prevObject = operand;
                    }
                    break;
                case 3:
                    Operator op = (Operator) syntaxElement.getArithmeticUnit();
                    int count = op.arity();
                    Stack funcStack;
                    int pos;
                    if (count == 1) {
                        pos = op.getPosition();
                        // A postfix operator: gather it with every postfix operator directly after
                        // it, then emit them in source order so that the first applies first.
                        if (pos != 1) {
                            if (pos != 2) {
                                throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00021");
                            }

                            // A postfix operator needs an operand or closed group before it, and
                            // at the start of the elements there is none.
                            if (prevObject == null) throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00025");
                            List operators = new ArrayList();
                            operators.add(op);
                            i++;
                            while (i < elements.length) {
                                SyntaxElement next = elements[i];
                                int nextType = next.getType();
                                if (nextType == 3) {
                                    nextOp = (Operator) next.getArithmeticUnit();
                                    count = nextOp.arity();
                                    // A prefix operator inside a postfix run is rejected.
                                    if (count == 1) {
                                        if (nextOp.getPosition() != 2) {
                                            throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00021");
                                        }

                                        operators.add(nextOp);
                                        ++i;
                                        continue;
                                    }

                                    // A binary operator ends the run and is handled by the main
                                    // loop.
                                    if (count == 2) {
                                        break;
                                    }

                                    throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00022");
                                }

                                // Only a closing 5 or 9 may also end the run; an operand or
                                // opening right after a postfix operator is reported with the
                                // source range of the last postfix operator.
                                if (nextType != 5 && nextType != 9) {
                                    if (nextType != 4 && nextType != 6 && nextType != 2 && nextType != 0
                                            && nextType != 1) {
                                        throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00023");
                                    }

                                    LexicalElement previous = elements[i - 1]
                                            .getDefinition();
                                    int start = previous.getStart();
                                    int end = previous.getEnd();
                                    throw FormulaErrorFactory.getInstance(locale)
                                            .newErrorWithArray(2, "FE20003",
                                                    new String[] { String.valueOf(start), String.valueOf(end),
                                                            FormulaErrorFactory.getInstance(locale)
                                                                    .formatPointerRange(formula, start, end) });
                                }
                                break;
                            }

                            // Steps back so that the element that ended the run is processed by
                            // the main loop after the shared increment.
                            --i;
                            // Under order 0, prefix operators waiting on the operand or group go
                            // out before the postfix run; under order 1 they follow it.
                            if (parenthesesAsImplicitPreOps && funcStacks != null) {
                                funcStack = (Stack) funcStacks.get(prevObject);
                                if (funcStack != null) {
                                    while (!funcStack.isEmpty()) {
                                        arithmeticUnits.add((Operator) funcStack.pop());
                                    }
                                }
                            }

                            Iterator it = operators.iterator();

                            while (it.hasNext()) {
                                op = (Operator) it.next();
                                arithmeticUnits.add(op);
                            }

                            if (!parenthesesAsImplicitPreOps && funcStacks != null) {
                                funcStack = (Stack) funcStacks.get(prevObject);
                                if (funcStack != null) {
                                    while (!funcStack.isEmpty()) {
                                        arithmeticUnits.add((Operator) funcStack.pop());
                                    }
                                }
                            }
                            break;
                        }

                        // A prefix operator: collect it and the prefix operators right after it on
                        // one stack, so that popping later yields the innermost first; - ! x emits
                        // x ! -.
                        funcStack = new Stack();
                        funcStack.push(op);

                        Object registerId;
                        for (registerId = null, i++; i < elements.length; i++) {
                            SyntaxElement candidate = elements[i];
                            elementType = candidate.getType();
                            // Only unary prefix operators may continue the run; a binary or
                            // postfix operator right after a prefix one is an error.
                            if (elementType == 3) {
                                Operator candidateOp = (Operator) candidate.getArithmeticUnit();
                                count = candidateOp.arity();
                                if (count != 1) {
                                    throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00022");
                                }

                                if (candidateOp.getPosition() != 1) {
                                    throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00021");
                                }

                                funcStack.push(candidateOp);
                            } else {
                                // The run must end at an operand, keyed by that operand object, or
                                // at an opening 4 or 6, keyed by its pair id so that the operators
                                // wait for the matching close.
                                if (elementType == 2 || elementType == 0 || elementType == 1) {
                                    registerId = candidate.getOperand();
                                    break;
                                }

                                if (elementType == 4 || elementType == 6) {
                                    registerId = candidate.getPairId();
                                    break;
                                }

                                throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00023");
                            }
                        }

                        // Reached when the elements end with prefix operators and nothing to apply
                        // them to.
                        if (registerId == null) {
                            throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00024");
                        }

                        --i;
                        if (funcStacks == null) {
                            funcStacks = new HashMap();
                        }

                        // Replaces any stack already stored under the same key.
                        funcStacks.put(registerId, funcStack);
                    } else {
                        if (count != 2) {
                            throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00022");
                        }

                        // Reuses pos to hold this operator's priority.
                        pos = op.getPriority();
                        boolean stacked = false;

                        // Pops operators whose priority is at least this one's, so equal
                        // priorities group left to right: a - b - c gives a b - c -, and a + b * c
                        // with * ranked higher gives a b c * +. Popping stops at an opening 4 or 8
                        // or at an empty stack.
                        while (!stacked) {
                            if (!stack.isEmpty()) {
                                SyntaxElement topElement = (SyntaxElement) stack.peek();
                                elementType = topElement.getType();
                                if (elementType == 3) {
                                    Operator topOp = (Operator) topElement.getArithmeticUnit();
                                    int topPriority = topOp.getPriority();
                                    if (topPriority < pos) {
                                        stack.push(syntaxElement);
                                        stacked = true;
                                    } else {
                                        stack.pop();
                                        arithmeticUnits.add(topOp);
                                    }
                                } else {
                                    // Any other element type under a binary operator is an error.
                                    if (elementType != 4 && elementType != 8) {
                                        throw FormulaErrorFactory.getInstance(locale).newErrorWithArg(0, "FE00027",
                                                String.valueOf(elementType));
                                    }

                                    stack.push(syntaxElement);
                                    stacked = true;
                                }
                            } else {
                                stack.push(syntaxElement);
                                stacked = true;
                            }
                        }
                    }
                    break;
                // Openings wait on the stack for their matching close.
                case 4:
                case 6:
                case 8:
                    stack.push(syntaxElement);
                    break;
                // A closing 5 flushes operators down to its opening 4, which must carry the same
                // pair id; meeting a different type or running out of stack is an error.
                case 5:
                    boolean isStacked = false;

                    while (!isStacked) {
                        if (stack.isEmpty()) {
                            throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00028");
                        }

                        SyntaxElement topElement = (SyntaxElement) stack.peek();
                        elementType = topElement.getType();
                        if (elementType == 3) {
                            stack.pop();
                            arithmeticUnits.add((Operator) topElement.getArithmeticUnit());
                        } else {
                            if (elementType != 4) {
                                throw FormulaErrorFactory.getInstance(locale).newErrorWithArg(0, "FE00027",
                                        String.valueOf(elementType));
                            }

                            if (topElement.getPairId() != syntaxElement.getPairId()) {
                                throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00029");
                            }

                            stack.pop();
                            isStacked = true;
                        }
                    }

                    // The closed group now acts like an operand: postfix operators attach to it by
                    // pair id, and its waiting prefix operators are emitted unless postfix ones
                    // follow.
                    prevObject = syntaxElement.getPairId();
                    noPostfixFollows = (nextIndex = i + 1) >= elements.length
                            || (nextElement = elements[nextIndex]).getType() != 3
                            || (nextOp = (Operator) nextElement.getArithmeticUnit()).arity() != 1
                            || nextOp.getPosition() != 2;
                    if (noPostfixFollows && funcStacks != null) {
                        if ((funcStack = (Stack) funcStacks.get(prevObject)) != null) {
                            while (!funcStack.isEmpty()) {
                                arithmeticUnits.add((Operator) funcStack.pop());
                            }
                        }


                    }
                    break;
                // A closing 7 must meet its opening 6 directly, with no operator between them, and
                // then emits the Function that the closing element carries, after its arguments.
                case 7:
                    isStacked = false;

                    while (!isStacked) {
                        if (stack.isEmpty()) {
                            throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00030");
                        }

                        SyntaxElement topElement = (SyntaxElement) stack.peek();
                        elementType = topElement.getType();
                        if (elementType != 6) {
                            throw FormulaErrorFactory.getInstance(locale).newErrorWithArg(0, "FE00027",
                                    String.valueOf(elementType));
                        }

                        if (topElement.getPairId() != syntaxElement.getPairId()) {
                            throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00031");
                        }

                        stack.pop();
                        arithmeticUnits.add((Function) syntaxElement.getArithmeticUnit());
                        isStacked = true;
                    }

                    prevObject = syntaxElement.getPairId();
                    noPostfixFollows = (nextIndex = i + 1) >= elements.length
                            || (nextElement = elements[nextIndex]).getType() != 3
                            || (nextOp = (Operator) nextElement.getArithmeticUnit()).arity() != 1
                            || nextOp.getPosition() != 2;
                    if (noPostfixFollows && funcStacks != null) {
                        if ((funcStack = (Stack) funcStacks.get(prevObject)) != null) {
                            while (!funcStack.isEmpty()) {
                                arithmeticUnits.add((Operator) funcStack.pop());
                            }
                        }


                    }
                    break;
                // A closing 9 flushes operators down to its opening 8 and emits nothing itself;
                // the pair ids must match.
                case 9:
                    isStacked = false;

                    while (!isStacked) {
                        if (stack.isEmpty()) {
                            throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00032");
                        }

                        SyntaxElement topElement = (SyntaxElement) stack.peek();
                        elementType = topElement.getType();
                        if (elementType == 3) {
                            stack.pop();
                            arithmeticUnits.add((Operator) topElement.getArithmeticUnit());
                        } else {
                            if (elementType != 8) {
                                throw FormulaErrorFactory.getInstance(locale).newErrorWithArg(0, "FE00027",
                                        String.valueOf(elementType));
                            }

                            if (topElement.getPairId() != syntaxElement.getPairId()) {
                                throw FormulaErrorFactory.getInstance(locale).newError(0, "FE00033");
                            }

                            stack.pop();
                            isStacked = true;
                        }
                    }

                    break;
                default:
                    throw FormulaErrorFactory.getInstance(locale).newErrorWithArg(0, "FE00034", String.valueOf(type));
            }

            ++i;
        }

        // Remaining operators are emitted from the top down; an opening left here was never closed
        // and is an error.
        while (!stack.isEmpty()) {
            Object stackObject = stack.pop();
            int stackType = ((SyntaxElement) stackObject).getType();
            if (stackType != 3) {
                throw FormulaErrorFactory.getInstance(locale).newErrorWithArg(0, "FE00027", String.valueOf(stackType));
            }

            arithmeticUnits.add((Operator) ((SyntaxElement) stackObject).getArithmeticUnit());
        }

        return arithmeticUnits;
    }

}
