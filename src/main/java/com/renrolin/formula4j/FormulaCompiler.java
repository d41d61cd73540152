/*
 * Turns a flat array of lexical formula elements into a flat list of syntax elements, checking the
 * syntax along the way. compile first walks every element once to reject bad neighbour pairs and
 * unbalanced parentheses, then hands the whole array to compileRange. compileRange converts each
 * element into a syntax element, resolving operators by arity and position and constants by name,
 * and passes each function call to compileFunctionCall. compileFunctionCall splits the argument
 * list at top-level delimiters and calls compileRange back for each argument, so the two recurse
 * for nested calls. One RangeCounter is threaded through all these calls so that matching opening
 * and closing syntax elements share a pair id.
 */
package com.renrolin.formula4j;

import com.renrolin.common.RangeCounter;
import com.renrolin.common.StringUtils;
import com.renrolin.formula4j.config.FormulaGlobalConfig;
import com.renrolin.formula4j.error.FormulaErrorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The only field is the static instance, and every method keeps its working state in locals and
 * parameters, so the shared instance carries nothing from one compile call to the next.
 */
class FormulaCompiler {

	/**
	 * The singleton instance of this class.
	 */
	private static FormulaCompiler instance = null;

	/**
	 * Creates a new instance of the FormulaCompiler class.
	 */
	private FormulaCompiler() {
	}

	/**
	 * Gets the singleton instance of this class.
	 * 
	 * @return The singleton instance of this class.
	 */
	public synchronized static FormulaCompiler getInstance() {
		// Created lazily on the first request; the synchronized modifier keeps two concurrent
		// first calls from building two instances.
		if (instance == null) {
			instance = new FormulaCompiler();
		}
		return instance;
	}

	/**
	 * Compiles one function call that runs from elem[start], the name, to elem[end - 1], its
	 * closing parenthesis, so end is exclusive. It emits an opening element, then for each
	 * argument a result container, the argument's own elements and a segment delimiter sharing one
	 * pair id, and finally a closing element that carries the resolved function. For f(a, b) at
	 * start 0 and end 6 the output types are 6, 8, a, 9, 8, b, 9, 7, and argc ends at 2.
	 */
	private void compileFunctionCall(FormulaEngine engine, String input, LexicalElement[] elem, int start, int end, List syntaxElements,
			RangeCounter rc) {

		FormulaContext2 context = engine.getContext();
		FunctionRegistry2 functions = context.getFunctions();

		boolean namespaces = FormulaGlobalConfig.getInstance(engine.getLocale()).getSupportNameSpace();
		FunctionResolver resolver = engine.getConfiguration();

		LexicalElement elemFunction = elem[start];
		// The name must sit at start and the opening parenthesis must follow it directly;
		// compileRange calls this method only in that situation.
		if (!(elemFunction.getType() == 4))
			throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(0, "FE00040");

		String fname = elemFunction.getContent();

		String namespace = null;
		String name = null;

		// With namespace support a name like m:sin splits into namespace m and name sin, both
		// trimmed; a name without a colon keeps a null namespace, and three or more parts are
		// rejected.
		if (namespaces) {
			String[] parts = FormulaTokenPatterns.splitRegex(fname, ":");
			if (parts.length == 1) {
				name = parts[0];
			} else if (parts.length == 2) {
				namespace = parts[0].trim();
				name = parts[1].trim();
			} else {
				throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(0, "FE00044");
			}
		} else {
			name = fname;
		}

		// This pair id links the opening element below to the closing element added after the
		// arguments.
		String pairId = rc.nextString();

		int ppos = start + 1;
		LexicalElement parenthesisElement = elem[ppos];
		if (!(parenthesisElement.getType() == 1))
			throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(0, "FE00041");

		// Opening parenthesis of the function call
		SyntaxElement se = new SyntaxElement();
		se.setDefinition(parenthesisElement);
		se.setType(6);
		se.setPairId(pairId);

		syntaxElements.add(se);

		int argc = 0;
		// elen counts the elements strictly between the two parentheses, which is end - start - 3.
		// For f() at start 0 and end 3 it is 0, so no result container is emitted and argc stays
		// 0; for f(a, b) with end 6 it is 3.
		int elen = end - 2 - (start + 2) + 1;

		if (elen != 0) {

			int pcount = 0;
			int vstart = start + 2;
			String resultPairId = rc.nextString();

			// Result container that opens the first segment
			se = new SyntaxElement();
			se.setType(8);
			se.setPairId(resultPairId);

			syntaxElements.add(se);

			// pcount tracks nesting so that only delimiters at depth 0 split arguments; delimiters
			// inside g(x, y) are left to the nested compilation.
			for (int i = start + 2; i < end - 1; i++) {

				LexicalElement element = elem[i];
				int type = element.getType();

				if (type == 0) {
					if (pcount == 0) {

						// The segment [vstart, i) excludes the delimiter itself, and an empty
						// segment makes compileRange throw.
						compileRange(engine, input, elem, vstart, i, syntaxElements, rc);

						// Create a delimiter that closes this segment
						se = new SyntaxElement();
						se.setType(9);
						se.setPairId(resultPairId);

						syntaxElements.add(se);

						vstart = i + 1;

						// Create a result container that opens the next
						// segment
						resultPairId = rc.nextString();
						se = new SyntaxElement();
						se.setType(8);
						se.setPairId(resultPairId);

						syntaxElements.add(se);

						// Each top-level delimiter counts one argument and the last one is counted
						// after the loop, so argc is the number of such delimiters plus one.
						argc++;
					}
				} else if (type == 1) {
					pcount++;
				} else if (type == 2) {
					pcount--;
				}
			}

			// The last argument runs from the last delimiter, or from the first argument element,
			// up to but excluding the closing parenthesis.
			compileRange(engine, input, elem, vstart, end - 1, syntaxElements, rc);

			se = new SyntaxElement();
			se.setType(9);
			se.setPairId(resultPairId);

			syntaxElements.add(se);
			argc++;
		}

		// This check runs only after all arguments are compiled, so an error inside an argument is
		// reported first.
		LexicalElement closingParenthesis = elem[end - 1];
		if (!(closingParenthesis.getType() == 2))
			throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(0, "FE00042");

		// Closing parenthesis of the function call
		se = new SyntaxElement();
		se.setDefinition(closingParenthesis);
		se.setType(7);
		se.setPairId(pairId);

		syntaxElements.add(se);

		// The function is looked up by name and argument count, so f with one argument and f with
		// two are distinct entries. With namespaces the resolver must accept the name and arity
		// before it supplies the namespace to search; otherwise func stays null.
		Function func = null;

		if (namespaces) {
			if (resolver.acceptsWithArity(namespace, name, argc)) {
				String resolvedNameSpace = resolver.resolveWithArity(namespace, name, argc);
				func = functions.getFunction(resolvedNameSpace, name, argc);
			}
		} else {
			func = functions.getFunction(name, argc);
		}

		if (func != null) {
			// The resolved function is attached to the closing element, which is the last element
			// of the call in the output.
			se.setArithmeticUnit(func);
		} else {

			// The error reports the name as written, including any namespace, together with the
			// argument count and the source span of the name.
			int spos = elemFunction.getStart();
			int epos2 = elemFunction.getEnd();

			throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(2, "FE20022", //$NON-NLS-1$
					new String[] { fname, String.valueOf(argc), String.valueOf(spos), String.valueOf(epos2),
							FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos2) });
		}
	}

	/**
	 * Compiles elem[start] up to but excluding elem[end], appending to syntaxElements. Plain
	 * parentheses get pair ids from a stack local to this call, so each range must balance its own
	 * parentheses. Function calls are cut out and handed to compileFunctionCall, and the loop
	 * index then jumps past them. Neighbour lookups read the whole array rather than the range, so
	 * the last element of an argument sees the following delimiter or closing parenthesis as its
	 * next element.
	 */
	private void compileRange(FormulaEngine engine, String input, LexicalElement[] elem, int start, int end, List syntaxElements, RangeCounter rc) {

		FormulaContext2 context = engine.getContext();
		FunctionRegistry constants = context.getConstants();
		FunctionRegistry2 functions = context.getFunctions();

		OperatorTable ops = context.getOperators();

		boolean namespaces = FormulaGlobalConfig.getInstance(engine.getLocale()).getSupportNameSpace();
		FunctionResolver resolver = engine.getConfiguration();

		// Holds the pair ids of plain parentheses still open in this range; the parentheses of a
		// function call never reach it because the loop skips over the call.
		Stack stack = new Stack();

		int len = end - start;

		// An empty range, such as an empty argument segment, is rejected with its length.
		if (len <= 0)
			throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArg(0, "FE00035", String.valueOf(len));

		for (int i = start; i < end; i++) {

			LexicalElement element = elem[i];
			int elemType = element.getType();
			String elemContent = element.getContent();
			int spos = element.getStart();
			int epos = element.getEnd();

			LexicalElement pe = null;
			int ptype = -1;

			// pe and ne are left null with type -1 only at the two ends of the whole array, not at
			// the ends of the range.
			if (i != 0) {
				pe = elem[i - 1];
				ptype = pe.getType();
			}

			LexicalElement ne = null;
			int ntype = -1;

			if (i != elem.length - 1) {
				ne = elem[i + 1];
				ntype = ne.getType();
			}

			// Function calls consume their own delimiters, so a delimiter that reaches here stands
			// at top level or between plain parentheses, as in (a, b).
			if (elemType == 0) {

				// A delimiter is not allowed outside of a function call
				throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArgs(2, "FE20005", String.valueOf(spos), //$NON-NLS-1$
						FormulaErrorFactory.getInstance(engine.getLocale()).formatPointer(input, spos));

			} else if (elemType == 1) {

				// Each plain opening parenthesis pushes a new pair id and its matching closing
				// parenthesis pops it, so nested pairs get distinct ids.
				String resultId = rc.nextString();
				SyntaxElement se = new SyntaxElement();
				se.setDefinition(element);
				se.setType(4);
				se.setPairId(resultId);

				syntaxElements.add(se);
				stack.push(resultId);

			} else if (elemType == 2) {

				// A closing parenthesis with nothing open in this range has no id to pop.
				if (stack.isEmpty())
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(0, "FE00036");

				String resultId = (String) stack.pop();

				SyntaxElement se = new SyntaxElement();
				se.setDefinition(element);
				se.setType(5);
				se.setPairId(resultId);

				syntaxElements.add(se);

			} else if (elemType == 3) {

				String namespace = null;
				String name = null;

				if (namespaces) {
					String[] parts = FormulaTokenPatterns.splitRegex(elemContent, ":");
					if (parts.length == 1) {
						name = parts[0];
					} else if (parts.length == 2) {
						namespace = parts[0].trim();
						name = parts[1].trim();
					} else {
						throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(0, "FE00044");
					}
				} else {
					name = elemContent;
				}

				// Bestimmung über die Kontextpositionierung
				boolean hasLeftOperand = false;

				if (ptype == 2 || ptype == 4 || ptype == 5 || ptype == 6) {
					hasLeftOperand = true; // Variable oder Konstante oder Klammer
									// geschlossen als Vorgänger

				} else if (ptype == 3) {

					// Prüfung auf postprozessierte unäre Operatoren
					int ref = 0;
					// Walks back over postfix operators, so in a ! + b the + still sees a as its
					// left operand. ref counts the steps, so after the first step pos is i - 2.
					// The walk stops at the first operator that is not a registered postfix unary,
					// and before the start of the array pe becomes null with type -1.
					while (ptype == 3) {
						ref++;
						String pec = pe.getContent();

						String pns = null;
						String pname = null;

						if (namespaces) {
							String[] parts = FormulaTokenPatterns.splitRegex(pec, ":");
							if (parts.length == 1) {
								pname = parts[0];
							} else if (parts.length == 2) {
								pns = parts[0].trim();
								pname = parts[1].trim();
							} else {
								throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(0, "FE00044");
							}
						} else {
							pns = null;
							pname = pec;
						}

						Operator operator = null;

						if (namespaces) {
							if (resolver.acceptsOperator(pns, pname, 1)) {
								String resolvedNameSpace = resolver.resolveOperator(pns, pname, 1);
								operator = ops.getOperator(resolvedNameSpace, pname, 1);
							}
						} else {
							operator = ops.getOperator(pname, 1);
						}

						// Only postfix operators are skipped
						if (operator == null || operator.getPosition() != 2) {
							break;
						}

						int pos = i - 1 - ref;

						if (pos >= 0) {
							pe = elem[pos];
						} else {
							pe = null;
						}
						ptype = pe == null ? -1 : pe.getType();
					}

					// Decides on the element where the walk stopped; an operator there, for
					// example a prefix one, means there is no left operand.
					if (ptype == 2 || ptype == 4 || ptype == 5 || ptype == 6) {
						hasLeftOperand = true;
					} else {
						hasLeftOperand = false;
					}

				} else {
					hasLeftOperand = false; // Beginn mit Operator
				}

				boolean hasRightOperand = false;

				if (ntype == 1 || ntype == 4 || ntype == 5 || ntype == 6) {
					hasRightOperand = true; // Variable oder Konstante oder Klammer
									// geöffnet als Nachfolger

				} else if (ntype == 3) {

					int ref = 0;
					// Walks forward over prefix operators in the same way, so in a + - b the +
					// finds b as its right operand when - is registered as a prefix unary. Past
					// the end of the array ne becomes null with type -1.
					while (ntype == 3) {
						ref++;
						String nec = ne.getContent();

						String nns = null;
						String nname = null;

						if (namespaces) {
							String[] parts = FormulaTokenPatterns.splitRegex(nec, ":");
							if (parts.length == 1) {
								nname = parts[0];
							} else if (parts.length == 2) {
								nns = parts[0].trim();
								nname = parts[1].trim();
							} else {
								throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(0, "FE00044");
							}
						} else {
							nns = null;
							nname = nec;
						}

						Operator operator = null;

						if (namespaces) {
							if (resolver.acceptsOperator(nns, nname, 1)) {
								String resolvedNameSpace = resolver.resolveOperator(nns, nname, 1);
								operator = ops.getOperator(resolvedNameSpace, nname, 1);
							}
						} else {
							operator = ops.getOperator(nname, 1);
						}

						// Only prefix operators are skipped
						if (operator == null || operator.getPosition() != 1) {
							break;
						}

						int pos = i + 1 + ref;

						if (pos < elem.length) {
							ne = elem[pos];
						} else {
							ne = null;
						}
						ntype = ne == null ? -1 : ne.getType();
					}

					if (ntype == 1 || ntype == 4 || ntype == 5 || ntype == 6) {
						hasRightOperand = true;
					} else {
						hasRightOperand = false;
					}
				} else {
					hasRightOperand = false; // Ende mit Operator
				}

				Operator operator = null;

				// With operands on both sides the binary operator (arity 2) is tried first.
				// Without one, the unary operator of that name decides: a postfix one is kept, a
				// prefix one is rejected with the operator's span, any other position is rejected,
				// and no operator at all is a separate error.
				if (hasLeftOperand && hasRightOperand) {

					if (namespaces) {
						if (resolver.acceptsOperator(namespace, name, 2)) {
							String resolvedNameSpace = resolver.resolveOperator(namespace, name, 2);
							operator = ops.getOperator(resolvedNameSpace, name, 2);
						}
					} else {
						operator = ops.getOperator(name, 2);
					}

					if (operator == null) {

						// Fallback auf unären Operator
						if (namespaces) {
							if (resolver.acceptsOperator(namespace, name, 1)) {
								String resolvedNameSpace = resolver.resolveOperator(namespace, name, 1);
								operator = ops.getOperator(resolvedNameSpace, name, 1);
							}
						} else {
							operator = ops.getOperator(name, 1);
						}

						if (operator != null) {
							int position = operator.getPosition();

							if (position == 1) {
								throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(2,
										"FE20016", new String[] { elemContent, //$NON-NLS-1$
												String.valueOf(spos), String.valueOf(epos),
												FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos) });

							} else if (position != 2) {
								throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(0, "FE00021");
							}
						} else {
							throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArg(0, "FE00037",
									elemContent);
						}
					}

				} else if (!hasLeftOperand && hasRightOperand) {

					if (namespaces) {
						if (resolver.acceptsOperator(namespace, name, 1)) {
							String resolvedNameSpace = resolver.resolveOperator(namespace, name, 1);
							operator = ops.getOperator(resolvedNameSpace, name, 1);
						}
					} else {
						operator = ops.getOperator(name, 1);
					}

					if (operator == null) {
						throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArgs(2, "FE20017",
								elemContent, //$NON-NLS-1$
								FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos));
					} else if (operator.getPosition() != 1) {
						throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArgs(2, "FE20018",
								elemContent, //$NON-NLS-1$
								FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos));
					}

				} else if (hasLeftOperand && !hasRightOperand) {

					if (namespaces) {
						if (resolver.acceptsOperator(namespace, name, 1)) {
							String resolvedNameSpace = resolver.resolveOperator(namespace, name, 1);
							operator = ops.getOperator(resolvedNameSpace, name, 1);
						}
					} else {
						operator = ops.getOperator(name, 1);
					}

					if (operator == null) {
						throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArgs(2, "FE20017",
								elemContent, //$NON-NLS-1$
								FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos));
					} else if (operator.getPosition() != 2) {
						throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArgs(2, "FE20030",
								elemContent, //$NON-NLS-1$
								FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos));
					}

				} else {

					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArgs(2, "FE20019",
							elemContent, //$NON-NLS-1$
							FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos));
				}

				// Operators are appended in source order; this method does not reorder them by
				// precedence.
				SyntaxElement se = new SyntaxElement();
				se.setDefinition(element);
				se.setType(3);
				se.setArithmeticUnit(operator);

				syntaxElements.add(se);

			} else if (elemType == 4) {

				String namespace = null;
				String name = null;

				if (namespaces) {
					String[] parts = FormulaTokenPatterns.splitRegex(elemContent, ":");
					if (parts.length == 1) {
						name = parts[0];
					} else if (parts.length == 2) {
						namespace = parts[0].trim();
						name = parts[1].trim();
					} else {
						throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(0, "FE00044");
					}
				} else {
					name = elemContent;
				}

				// A name directly followed by an opening parenthesis is a function call; otherwise
				// it is a constant.
				if (ntype == 1) {

					boolean resolvable;

					// Only the name is checked here; the arity is checked in compileFunctionCall
					// once the arguments are counted.
					if (namespaces) {
						resolvable = resolver.acceptsSimple(namespace, name);
					} else {
						resolvable = functions.hasFunction(name);
					}

					if (!resolvable)
						throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(2, "FE20020", //$NON-NLS-1$
								new String[] { elemContent, String.valueOf(spos), String.valueOf(epos),
										FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos) });

					// Find the parenthesis that closes the argument list
					int pcount = 1;
					// The scan starts after the opening parenthesis at depth 1; when it ends at
					// depth 0, p is one past the matching closing parenthesis. For f ( a ) at i =
					// 0 with end 4 it reads indices 2 and 3 and stops with p = 4.
					int p = i + 2;
					while (pcount != 0 && p < end) {
						int opType = elem[p].getType();
						if (opType == 1)
							pcount++;
						else if (opType == 2)
							pcount--;
						p++;
					}

					// The scan is bounded by end, so a call whose closing parenthesis lies outside
					// this range counts as unbalanced.
					if (pcount != 0)
						throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(0, "FE00039");

					compileFunctionCall(engine, input, elem, i, p, syntaxElements, rc);

					// Points i at the closing parenthesis, so the loop's increment resumes at the
					// element after the call.
					i = p - 1;

				} else {

					Constant constant = null;

					// A namespaced constant needs the resolver to accept the name before it
					// supplies the namespace to search; a rejected name leaves constant null and
					// is reported as unknown.
					if (namespaces) {
						if (resolver.acceptsConstant(namespace, name)) {
							String resolvedNameSpace = resolver.resolveConstant(namespace, name);
							constant = constants.getConstant(resolvedNameSpace, name);
						}
					} else {
						constant = constants.getConstant(name);
					}

					if (constant == null)
						throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(2, "FE20021", //$NON-NLS-1$
								new String[] { elemContent, String.valueOf(spos), String.valueOf(epos),
										FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos) });

					Operand operand = Operand.ofConstant(engine.getLocale(), constant);

					SyntaxElement se = new SyntaxElement();
					se.setDefinition(element);
					se.setType(2);
					se.setOperand(operand);

					syntaxElements.add(se);
				}

			} else if (elemType == 5) {

				// Variables are kept by name; nothing is looked up for them here.
				Operand operand = Operand.ofVariable(engine.getLocale(), elemContent);

				SyntaxElement se = new SyntaxElement();
				se.setDefinition(element);
				se.setType(1);
				se.setOperand(operand);

				syntaxElements.add(se);

			} else if (elemType == 6) {

				// The number text is handed to Operand.parseNumber together with the engine's
				// locale.
				Operand operand = Operand.parseNumber(engine.getLocale(), elemContent);

				SyntaxElement se = new SyntaxElement();
				se.setDefinition(element);
				se.setType(0);
				se.setOperand(operand);

				syntaxElements.add(se);
			}
		}
	}

	/**
	 * Compiles an array of preprocessed and noted lexical formula elements into an array of syntax elements. The compilation itself is checked for
	 * syntactical correctness already and will thus identify syntax errors.
	 * 
	 * @param elem
	 *            An array of lexical elements.
	 * 
	 * @return An array of syntax elements.
	 */
	public SyntaxElement[] compile(FormulaEngine engine, String input, LexicalElement[] elem) {

		// Holds the opening parentheses not yet closed; anything left after the loop is an
		// unclosed parenthesis.
		Stack stack = new Stack();

		// This first pass checks each element only against its previous neighbour and produces no
		// output, so adjacency errors are raised before any syntax element is built.
		for (int i = 0; i < elem.length; i++) {

			LexicalElement element = elem[i];
			int type = element.getType();
			String cont = element.getContent();

			int spos = element.getStart();
			int epos = element.getEnd();

			int ptype = -1;

			if (i != 0) {
				ptype = elem[i - 1].getType();
			}

			int ntype = -1;

			if (i != elem.length - 1) {
				ntype = elem[i + 1].getType();
			}

			// A delimiter may not open the formula, follow another delimiter or follow an opening
			// parenthesis, as in ,a or f(a,,b) or f(,a).
			if (type == 0) {

				switch (ptype) {
				case -1:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(2, "FE20004");
				case 0:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArgs(2, "FE20005",
							String.valueOf(spos), //$NON-NLS-1$
							FormulaErrorFactory.getInstance(engine.getLocale()).formatPointer(input, spos));
				case 1:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArgs(2, "FE20005",
							String.valueOf(spos), //$NON-NLS-1$
							FormulaErrorFactory.getInstance(engine.getLocale()).formatPointer(input, spos));
				}

			} else if (type == 1) {

				// Empty parentheses are only allowed after a function name
				boolean emptyNotAllowed = false;

				// An opening parenthesis after a closing parenthesis, a variable or a number would
				// join two operands and is rejected; after a name it starts a call and may be
				// empty.
				switch (ptype) {
				case -1:
					emptyNotAllowed = true;
					break;
				case 0:
					emptyNotAllowed = true;
					break;
				case 1:
					emptyNotAllowed = true;
					break;
				case 2:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArgs(2, "FE20006",
							String.valueOf(spos), //$NON-NLS-1$
							FormulaErrorFactory.getInstance(engine.getLocale()).formatPointer(input, spos));
				case 3:
					emptyNotAllowed = true;
					break;
				case 4:
					emptyNotAllowed = false;
					break;
				case 5:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArgs(2, "FE20006",
							String.valueOf(spos), //$NON-NLS-1$
							FormulaErrorFactory.getInstance(engine.getLocale()).formatPointer(input, spos));
				case 6:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArgs(2, "FE20006",
							String.valueOf(spos), //$NON-NLS-1$
							FormulaErrorFactory.getInstance(engine.getLocale()).formatPointer(input, spos));
				default:
					emptyNotAllowed = true;
					break;
				}

				// An empty pair such as the () in 2 * () is rejected with a span that ends at epos
				// + 1.
				switch (ntype) {
				case 2:
					if (emptyNotAllowed)
						throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(2, "FE20007", //$NON-NLS-1$
								new String[] { String.valueOf(spos), String.valueOf(epos + 1),
										FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos + 1) });
					break;
				}

				stack.push(element);

			} else if (type == 2) {

				// A closing parenthesis may not open the formula or follow a delimiter, as in
				// f(a,).
				switch (ptype) {
				case -1:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(2, "FE20008");
				case 0:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArgs(2, "FE20009",
							String.valueOf(spos), //$NON-NLS-1$
							FormulaErrorFactory.getInstance(engine.getLocale()).formatPointer(input, spos));
				}

				// An empty stack means more closing than opening parentheses so far, as in a) +
				// (b.
				if (stack.isEmpty())
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArgs(2, "FE20010",
							String.valueOf(spos), //$NON-NLS-1$
							FormulaErrorFactory.getInstance(engine.getLocale()).formatPointer(input, spos));

				stack.pop();

			} else if (type == 3) {

				switch (ptype) {
				}

			} else if (type == 4) {

				// A name may not follow a closing parenthesis, another name, a variable or a
				// number, since two operands would stand side by side.
				switch (ptype) {
				case 2:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(2, "FE20011", //$NON-NLS-1$
							new String[] { cont, String.valueOf(spos), String.valueOf(epos),
									FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos) });
				case 4:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(2, "FE20011", //$NON-NLS-1$
							new String[] { cont, String.valueOf(spos), String.valueOf(epos),
									FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos) });
				case 5:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(2, "FE20011", //$NON-NLS-1$
							new String[] { cont, String.valueOf(spos), String.valueOf(epos),
									FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos) });
				case 6:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(2, "FE20011", //$NON-NLS-1$
							new String[] { cont, String.valueOf(spos), String.valueOf(epos),
									FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos) });
				}

			} else if (type == 5) {

				// Variables follow the same neighbour rule as names, with their own error code.
				switch (ptype) {
				case 2:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(2, "FE20012", //$NON-NLS-1$
							new String[] { cont, String.valueOf(spos), String.valueOf(epos),
									FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos) });
				case 4:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(2, "FE20012", //$NON-NLS-1$
							new String[] { cont, String.valueOf(spos), String.valueOf(epos),
									FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos) });
				case 5:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(2, "FE20012", //$NON-NLS-1$
							new String[] { cont, String.valueOf(spos), String.valueOf(epos),
									FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos) });
				case 6:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(2, "FE20012", //$NON-NLS-1$
							new String[] { cont, String.valueOf(spos), String.valueOf(epos),
									FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos) });
				}

			} else if (type == 6) {

				// Numbers follow the same neighbour rule as names and variables, with their own
				// error code.
				switch (ptype) {
				case 2:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(2, "FE20013", //$NON-NLS-1$
							new String[] { cont, String.valueOf(spos), String.valueOf(epos),
									FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos) });
				case 4:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(2, "FE20013", //$NON-NLS-1$
							new String[] { cont, String.valueOf(spos), String.valueOf(epos),
									FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos) });
				case 5:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(2, "FE20013", //$NON-NLS-1$
							new String[] { cont, String.valueOf(spos), String.valueOf(epos),
									FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos) });
				case 6:
					throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(2, "FE20013", //$NON-NLS-1$
							new String[] { cont, String.valueOf(spos), String.valueOf(epos),
									FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos) });
				}

			}

		}

		// The formula may not end with a delimiter or an opening parenthesis. elem must hold at
		// least one element, since this read of its last entry is unconditional.
		LexicalElement l = elem[elem.length - 1];

		int type = l.getType();
		String cont = l.getContent();
		int spos = l.getStart();
		int epos = l.getEnd();

		if (type == 0)
			throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArgs(2, "FE20014", cont, //$NON-NLS-1$
					FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos));
		else if (type == 1)
			throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArgs(2, "FE20014", cont, //$NON-NLS-1$
					FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(input, spos, epos));

		// Reports the innermost unclosed parenthesis, the last one pushed, by its start position.
		if (!stack.isEmpty()) {
			LexicalElement el = (LexicalElement) stack.peek();
			throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArgs(2, "FE20015", //$NON-NLS-1$
					String.valueOf(el.getStart()), FormulaErrorFactory.getInstance(engine.getLocale()).formatPointer(input, el.getStart()));
		}

		// The capacity leaves room for the containers added around arguments: 10 lexical elements
		// give a capacity of 16.
		List syntaxElements = new ArrayList(elem.length * 3 / 2 + 1);
		// One counter serves the whole compilation, so every pair id comes from the same sequence
		// across all nested calls.
		RangeCounter rc = new RangeCounter();

		compileRange(engine, input, elem, 0, elem.length, syntaxElements, rc);

		// The elements are copied into a new array before the list is passed to StringUtils.clear,
		// so the returned array does not depend on the list afterwards.
		SyntaxElement[] se = new SyntaxElement[syntaxElements.size()];
		syntaxElements.toArray(se);

		StringUtils.clear(syntaxElements);

		return se;

	}
}
