package com.renrolin.formula4j;

import com.renrolin.common.RegexEngine;
import com.renrolin.common.RegexMatch;
import com.renrolin.common.StringUtils;
import com.renrolin.formula4j.config.FormulaGlobalConfig;
import com.renrolin.formula4j.error.FormulaErrorFactory;

import java.util.LinkedList;
import java.util.List;

/**
 * Tokenise a formula string into a list of lexical elements.
 */
class FormulaLexer {

  // ========================================================================
  // Static Variables
  // ========================================================================

  /** Singleton instance; created on first call to {@link #getInstance()}. */
  private static FormulaLexer instance = null;

  // ========================================================================
  // Constructors
  // ========================================================================

  /**
   * Private constructor to prevent external instantiation.
   */
  private FormulaLexer() {

  }

  // ========================================================================
  // Public Static Methods
  // ========================================================================

  /**
   * Returns the singleton instance, creating it on the first call.
   * This method is thread-safe.
   *
   * @return the lexer singleton
   */
  public static synchronized FormulaLexer getInstance() {
    // The lexer keeps no fields, so this single instance serves every engine and locale.
    if (FormulaLexer.instance == null) {
      FormulaLexer.instance = new FormulaLexer();
    }
    return FormulaLexer.instance;
  }

  // ========================================================================
  // Public Methods
  // ========================================================================

  /**
   * Tokenise the formula string into a token list without a list of
   * variable names.
   *
   * @param engine     the engine instance
   * @param expression the formula string to tokenise
   * @return the token array
   * @throws FormulaError if invalid characters are found between tokens,
   *                   the token cannot be recognised, or the
   *                   formula is malformed
   * @see #tokenize(FormulaEngine, String, String[])
   */
  public LexicalElement[] tokenize(final FormulaEngine engine, final String expression) {
    // A null names list selects the context rules of variable format 0.
    return this.tokenize(engine, expression, null);
  }

  /**
   * Tokenise the formula string into a token list.
   *
   * <p>With variable format 0, an identifier without namespace that is not
   * directly followed by an opening parenthesis is a variable (type 5) if it
   * is not a known constant.  If {@code variableCaseNames} is non-null, a
   * known constant is a variable as well when its name is listed there.
   * All other identifiers get type 4.
   *
   * <p>With variable format 1, the token patterns decide between variable and
   * identifier.
   *
   * @param engine            the engine instance
   * @param expression        the formula string to tokenise
   * @param variableCaseNames names to treat as variables, or null
   * @return the token array
   * @throws FormulaError if invalid characters are found between tokens,
   *                   the token cannot be recognised, or the
   *                   formula is malformed
   */
  public LexicalElement[] tokenize(final FormulaEngine engine, final String expression,
                                 final String[] variableCaseNames) {
    String content = null;
    LexicalElement token = null;
    final List tokens = new LinkedList();
    final RegexEngine regex = RegexEngine.getInstance();
    final FormulaTokenPatterns patterns = engine.getTokenPatterns();
    // Tokens are the matches of the engine's tokenizer pattern. Any text between or after matches
    // must be whitespace.
    final RegexMatch match = regex.match(patterns.getTokenizerPattern(), expression);
    // End of the previous token (exclusive). It is used to find gaps between matches.
    int previousEnd = 0;

    final boolean nameSpaceSupported = FormulaGlobalConfig.getInstance(engine.getLocale()).getSupportNameSpace();
    // The registry and configuration are fetched once per call and used for every token.
    final FunctionRegistry constants = engine.getContext().getConstants();
    final FunctionResolver resolver = engine.getConfiguration();

    while (regex.findNext(match)) {

      final int startPos = regex.start(match);
      // If one token ends at 3 and the next starts at 5, the text in [3, 5) must be whitespace or
      // FE20001 is thrown.
      if (previousEnd < startPos) {

        content = expression.substring(previousEnd, startPos);
        if (!FormulaTokenPatterns.matchesWhitespace(content)) {
          // The arguments are the gap text, its start, its end and a pointer string marking that
          // range in the expression.
          throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(
                                                                     2,
                                                                     "FE20001",
                                                                     new String[] {
                                                                         content,
                                                                         String.valueOf(previousEnd),
                                                                         String.valueOf(startPos),
                                                                         FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(
                                                                         expression,
                                                                           previousEnd,
                                                                         startPos)
                                                                     });
        }
      }
      // End position of the current token
      previousEnd = regex.end(match);

      // Retrieve content
      content = expression.substring(startPos, previousEnd);

      // Initialize token
      token = new LexicalElement();
      token.setContent(content);
      token.setStart(startPos);
      token.setEnd(previousEnd);

      // Analyze type in optimized sequence
      if (FormulaTokenPatterns.matchesOpenParen(content)) {
        token.setType(1);
      }
      else {
        if (FormulaTokenPatterns.matchesCloseParen(content)) {
          token.setType(2);
        }
        else {
          if (FormulaTokenPatterns.matchesComma(content)) {
            token.setType(0);
          }
          else {
            if (patterns.matchesOperator(content)) {
              if (nameSpaceSupported) {
                // Check if all name spaces used are configured
                String nameSpace = null;
                // "ns:f" gives namespace "ns". Without a colon the namespace stays null. More than
                // one colon throws FE00044.
                final String[] split = FormulaTokenPatterns.splitRegex(content, ":");
                if (split.length == 2) {
                  nameSpace = split[0].trim();
                }
                else if (split.length != 1) {
                  throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(
                                                                       0,
                                                                       "FE00044");
                }
                // Every namespace used with an operator must be configured, and that includes the
                // null one.
                if (!resolver.hasExplicitMapping(nameSpace)) {
                  // The reported range starts at the token start and covers the namespace: "ns:f"
                  // at 10 marks 10 to 12.
                  throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(
                                                          2,
                                                          "FE20029",
                                                          new String[] {
                                                              nameSpace,
                                                              String.valueOf(startPos),
                                                              String.valueOf(startPos + (nameSpace == null ? 0 : nameSpace.length())),
                                                              FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(
                                                                   expression,
                                                                   startPos,
                                                                   startPos + (nameSpace == null ? 0 : nameSpace.length()))
                                                          });
                }
              }
              // Identical recognition for all registered or unregistered operators
              token.setType(3);
            }
            else {
              if (FormulaTokenPatterns.matchesNumber(content)) {
                token.setType(6);
              }
              else {

                // Extract name space, if any
                String nameSpace = null;
                String name = null;

                if (nameSpaceSupported) {
                  final String[] split = FormulaTokenPatterns.splitRegex(content, ":");
                  // Without a colon the name is kept untrimmed. With one colon both parts are
                  // trimmed.
                  if (split.length == 1) {
                    // No namespace
                    name = split[0];
                  }
                  else if (split.length == 2) {
                    nameSpace = split[0].trim();
                    name = split[1].trim();
                  }
                  else {
                    throw FormulaErrorFactory.getInstance(engine.getLocale()).newError(
                                                                         0,
                                                                         "FE00044");
                  }
                }
                else {
                  name = content;
                }

                if (nameSpaceSupported) {
                  // Only for those that support name spaces
                  if (!resolver.hasExplicitMapping(nameSpace)) {
                    // Check if the namespace is configured
                    throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(
                                                            2,
                                                            "FE20029",
                                                            new String[] {
                                                                nameSpace,
                                                                String.valueOf(startPos),
                                                                String.valueOf(startPos + (nameSpace == null ? 0 : nameSpace.length())),
                                                                FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(
                                                                     expression,
                                                                     startPos,
                                                                     startPos + (nameSpace == null ? 0 : nameSpace.length()))
                                                            });
                  }
                }

                // With variables switched off, every remaining token becomes an identifier (type
                // 4).
                if (FormulaGlobalConfig.getInstance(engine.getLocale()).getVariableSupported()) {

                  // Variable detection logic
                  final int variableFormat = FormulaGlobalConfig.getInstance(engine.getLocale()).getVariableFormat();

                  if (variableFormat == 0) {
                    // Variables are detected by context and known constants
                    if (variableCaseNames == null) {
                      // Identifier unless detected as variable below
                      token.setType(4);

                      // Only identifiers without a namespace can become variables in format 0.
                      if(nameSpace == null) {
                        // Not followed by a bracket and not a known constant: variable
                        boolean mightBeVariable = true;
                        // Looks ahead in the rest of the expression. A match at index 0 means "("
                        // follows, possibly after whitespace. In "f (x)", f is not a variable. In
                        // "x + g(1)" the match lies further on, so x still is.
                        final String remaining = expression.substring(previousEnd);
                        int bracketIndex = -1;
                        final RegexMatch find = regex.match(FormulaTokenPatterns
                            .getPattern("\\s*\\("), remaining);
                        if(regex.findNext(find)) {
                          bracketIndex = regex.start(find);
                        }
                        if(bracketIndex == 0) {
                          // Starts with function brackets
                          mightBeVariable = false;
                        }
                        if(mightBeVariable) {
                          // Depending on support for namespace
                          if(nameSpaceSupported) {
                            // With namespaces supported, the configuration decides whether the
                            // name is known. The namespace is always null here.
                            if(resolver.acceptsConstant(nameSpace, name)) {
                              // Identifier
                              mightBeVariable = false;
                            }
                          }
                          else {
                              // Without namespace support, the constant registry decides by name
                              // alone.
                              if(constants.contains(name)) {
                                // Identifier
                                mightBeVariable = false;
                              }
                            }
                          }
                        if(mightBeVariable == true) {
                          // Might be variable but it might also be an undefined identifier
                          token.setType(5);
                        }
                      }
                    }
                    else {
                      token.setType(4);

                      // Identifiers with a namespace stay type 4 even when listed in
                      // variableCaseNames.
                      if(nameSpace == null) {
                        final String remaining = expression.substring(previousEnd);
                        int bracketIndex = -1;
                        final RegexMatch find = regex.match(FormulaTokenPatterns
                            .getPattern("\\s*\\("), remaining);
                        if(regex.findNext(find)) {
                          bracketIndex = regex.start(find);
                        }
                        // Also true when no "(" is found at all (index -1).
                        if(bracketIndex != 0) {
                          // Not followed by function brackets; depending on support for namespace
                          boolean known;
                          if(nameSpaceSupported) {
                            known = resolver.acceptsConstant(nameSpace, name);
                          }
                          else {
                            known = constants.contains(name);
                          }
                          if(known) {
                            // Known constant, a variable only if listed
                            boolean found = false;
                            // Compares the whole token text, case-sensitively and exactly, against
                            // each listed name.
                            for (int i = 0; i < variableCaseNames.length; i++) {
                              if(content.equals(variableCaseNames[i])) {
                                found = true;
                                break;
                              }
                            }
                            if(found) {
                              token.setType(5);
                            }
                          }
                          else {
                            // Not a known constant, is a variable
                            token.setType(5);
                          }
                        }
                      }
                    }
                  }
                  else if (variableFormat == 1) {
                    // The token patterns decide between variable and identifier
                    if(patterns.matchesIdentifier(content)) {
                      token.setType(5);
                    }
                    else {
                      token.setType(4);
                    }
                  }
                  else {
                    // Any variable format other than 0 or 1 is rejected, with the value in the
                    // message.
                    throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArg(
                                                                         0,
                                                                         "FE00005",
                                                                         String.valueOf(variableFormat));
                  }
                }
                else {
                  // None variables
                  token.setType(4);
                }
              }
            }
          }
        }
      }

      // Append the token last, in correct order
      tokens.add(token);
    }

    int expressionLength = expression.length();
    // Trailing text is checked like the gaps between tokens: "1+2  " passes, other trailing
    // characters throw FE20001.
    if (previousEnd != expressionLength) {
      // Characters after the last token must be whitespace
      content = expression.substring(previousEnd, expressionLength);
      if (!FormulaTokenPatterns.matchesWhitespace(content)) {
        throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArray(
                                                                   2,
                                                                   "FE20001",
                                                                   new String[] {
                                                                       content,
                                                                       String.valueOf(previousEnd),
                                                                       String.valueOf(expressionLength),
                                                                       FormulaErrorFactory.getInstance(engine.getLocale()).formatPointerRange(
                                                                       expression,
                                                                         previousEnd,
                                                                       expressionLength)
                                                                   });
      }
    }

    // Return the tokens as an array
    int expressionElements = tokens.size();
    // An expression without any token, for example one of only whitespace, is rejected with
    // FE20002.
    if (expressionElements == 0) {
      throw FormulaErrorFactory.getInstance(engine.getLocale()).newErrorWithArg(
                                                           2,
                                                           "FE20002",
                                                           expression);
    }

    final LexicalElement[] tokenArray = new LexicalElement[expressionElements];
    tokens.toArray(tokenArray);
    StringUtils.clear(tokens);
    return tokenArray;
  }

}
