package com.renrolin.formula4j;

/**
 * Holds the names, formula and token type that the getters return as-is.
 */
abstract class AbstractFormulaNode implements DoubleArrayFunction {

  // ========================================================================
  // Member Variables
  // ========================================================================

  /** Names visible to expressions. */
  protected String[] names;

  /**
   * Compiled {@code Formula} that implements this node.
   */
  protected Formula formula;

  /** Token type of this node. */
  protected int type;

  // ========================================================================
  // Public Methods
  // ========================================================================

  /**
   * {@inheritDoc}
   */
  public String[] getNames() {
    // Returns the internal array itself, so changes made by the caller are visible to this node.
    return this.names;
  }

  /**
   * Returns the {@link Formula} used to calculate the result.
   *
   * @return the formula
   */
  Formula getFormula() {
    return this.formula;
  }

  /**
   * Returns the token type.
   *
   * @return the token type
   */
  public int getType() {
    return this.type;
  }

}
