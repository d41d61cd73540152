package com.renrolin.formula4j;

/**
 * A SyntaxElement.
 *
 */
class SyntaxElement {

   /** the type of the element */
   private int type = -1;
   /** the origin definition of the element, if possible */
   private LexicalElement definition = null;
   /** id of this element's pair */
   private String pairId = null;
   /** the arithmetic unit */
   private FormulaFunction arithmeticUnit = null;
   /** the operand */
   private Operand operand = null;

   /**
    * Returns the type of the SyntaxElement.
    *
    * @return int
    */
   public int getType() {
      // Holds -1 until setType is called, and toString shows -1 as "invalid".
      return this.type;
   }

   /**
    * Sets the type.
    *
    * @param type
    */
   public void setType(int type) {
      // No range check is done here. Codes outside 0 to 9 are stored as given and print as
      // "invalid".
      this.type = type;
   }

   /**
    * Sets the arithmeticUnit.
    *
    * @param arithmeticUnit
    */
   public void setArithmeticUnit(FormulaFunction arithmeticUnit) {
      this.arithmeticUnit = arithmeticUnit;
   }

   /**
    * Sets the operand.
    *
    * @param operand
    */
   public void setOperand(Operand operand) {
      this.operand = operand;
   }

   /**
    * Sets the element definition.
    */
   public void setDefinition(LexicalElement def) {
      this.definition = def;
   }

   /**
    * Sets the id of the pair element. this is used to identify pairs of brackets or start and end elements of functions.
    *
    * @param pairID
    */
   public void setPairId(String pairID) {
      this.pairId = pairID;
   }

   /**
    * getDefinition
    */
   public LexicalElement getDefinition() {
      return this.definition;
   }

   /**
    * getPairID
    */
   public String getPairId() {
      return this.pairId;
   }

   /**
    * getArithmeticUnit
    */
   public FormulaFunction getArithmeticUnit() {
      return this.arithmeticUnit;
   }

   /**
    * getOperand
    */
   public Operand getOperand() {
      return this.operand;
   }

   /**
    * toString
    */
   @Override
   public String toString() {
      // Codes 0 to 9 each map to a label. Any other code, including the initial -1, stays
      // "invalid".
      String type = "invalid";
      switch (this.type) {
         case 0:
            type = "TYPE_OPERAND_NUMBER";
            break;
         case 1:
            type = "TYPE_OPERAND_VARIABLE";
            break;
         case 2:
            type = "TYPE_OPERAND_CONSTANT";
            break;
         case 3:
            type = "TYPE_OPERATOR";
            break;
         case 4:
            type = "TYPE_BRACKET_START";
            break;
         case 5:
            type = "TYPE_BRACKET_END";
            break;
         case 6:
            type = "TYPE_FUNCTION_START";
            break;
         case 7:
            type = "TYPE_FUNCTION_END";
            break;
         case 8:
            type = "TYPE_PARAMETER_START";
            break;
         case 9:
            type = "TYPE_PARAMETER_END";
            break;
         default:
            type = "invalid";
      }
      // Each field is appended only for the types that carry it, so a field set on another type is
      // left out. A null field prints as "null".
      StringBuffer buf = new StringBuffer();
      buf.append("SyntaxElement{");
      buf.append("type:");
      buf.append(type);
      /* brackets, function and parameter bounds carry a pair id */
      if (this.type == 4
              || this.type == 5
              || this.type == 6
              || this.type == 7
              || this.type == 8
              || this.type == 9) {
         buf.append(",");
         buf.append("pairID:");
         buf.append(this.pairId);
      }
      /* operators and function ends carry an arithmetic unit */
      if (this.type == 3
              || this.type == 7) {
         buf.append(",");
         buf.append("arithmeticUnit:");
         buf.append(this.arithmeticUnit);
      }
      /* numbers, variables and constants carry an operand */
      if (this.type == 0
              || this.type == 1
              || this.type == 2) {
         buf.append(",");
         buf.append("operand:");
         buf.append(this.operand);
      }
      buf.append("}");
      return buf.toString();
   }
}
