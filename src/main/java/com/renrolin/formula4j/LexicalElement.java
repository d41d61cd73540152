package com.renrolin.formula4j;

/**
 * <p>Represents a token.  Used by the lexer
 * and compiler.  All tokens found during
 * lexing are initially returned as
 * {@link LexicalElement}.</p>
 *
 * @see FormulaLexer
 * @see FormulaCompiler
 */
class LexicalElement {

  // ========================================================================
  // Member Variables
  // ========================================================================

  /**
   * 0 comma, 1 opening bracket, 2 closing bracket, 3 operator,
   * 4 identifier, 5 variable, 6 number; -1 if not set.
   */
  private int type = -1;

  /**
   * Containing the string as found during tokenisation.
   */
  private String content = null;

  /**
   * Defining the start position of the token,
   * as can be handed back to the error
   * routines.
   */
  private int start = -1;

  /**
   * Defining the end position of the token,
   * as can be handed back to the error
   * routines.
   */
  private int end = -1;

  // ========================================================================
  // Constructors
  // ========================================================================

  public LexicalElement() {

  }

  // ========================================================================
  // Public Methods
  // ========================================================================

  /**
   * Returns the type: 0 comma, 1 opening bracket, 2 closing bracket,
   * 3 operator, 4 identifier, 5 variable, 6 number.
   *
   * @return the type
   */
  public int getType() {
    // Still -1 when setType was never called.
    return this.type;
  }

  /**
   * Sets the type of the element.
   *
   * @param type the type
   */
  public void setType(int type) {
    // The value is not range-checked. toString shows "invalid" for anything outside 0 to 6,
    // including the unset -1.
    this.type = type;
  }

  /**
   * Sets the name of the element.
   * @param content the name
   */
  public void setContent(String content) {
    this.content = content;
  }

  /**
   * Returns the contents of the element, e.g. its name or the number.
   * @return content the name
   */
  public String getContent() {
    return this.content;
  }

  /**
   * Sets the start position of the token the element represents
   * in the evaluated formula.
   */
  public void setStart(int start) {
    // Start is inclusive. The lexer sets content to expression.substring(start, end).
    this.start = start;
  }

  /**
   * Returns the start position of the element in the formula.
   * @return the position
   */
  public int getStart() {
    return this.start;
  }

  /**
   * Sets the end position of the token the element represents
   * in the evaluated formula.
   */
  public void setEnd(int end) {
    // End is exclusive, so end - start is the content length: "abc" at 4 has end 7.
    this.end = end;
  }

  /**
   * Returns the end position of the element in the formula.
   * @return the position
   */
  public int getEnd() {
    return this.end;
  }

  /**
   * Prints the element for debugging purposes.
   */
  @Override
  public String toString() {

    String typeString = null;
    switch(this.type) {
      case 0:  { typeString = "TYPE_COMMA"; break;          }
      case 1:  { typeString = "TYPE_START_BRACKET";  break; }
      case 2:  { typeString = "TYPE_END_BRACKET";    break; }
      case 3:  { typeString = "TYPE_OPERATOR";    break; }
      case 4:  { typeString = "TYPE_IDENTIFIER";      break; }
      case 5:  { typeString = "TYPE_VARIABLE"; break; }
      case 6:  { typeString = "TYPE_NUMBER";         break; }
      default: { typeString = "invalid"; }
    }

    // Shows content as "null" while it is unset.
    return new StringBuffer()
      .append("LexicalElement{")
      .append("type:").append(typeString).append(",")
      .append("content:").append(this.content).append(",")
      .append("start:").append(this.start).append(",")
      .append("end:").append(this.end)
      .append("}")
      .toString();
  }

}
