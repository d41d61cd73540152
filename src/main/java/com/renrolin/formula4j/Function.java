package com.renrolin.formula4j;

import com.renrolin.common.StringUtils;
import com.renrolin.formula4j.error.FormulaErrorFactory;

import java.util.Locale;

/**
 * A Function.
 *
 */
public class Function extends ScriptFunction implements FormulaFunction, Cloneable {

   /** the name of the function */
   private String name = null;
   /** the number of operands */
   private int operandCount = 0;
   /** the function */
   private DoubleArrayFunction implementation = null;

   /**
    * Creates a new Function.
    * @param locale
    */
   public Function(Locale locale) {
      super(locale);
   }

   /**
    * Builds the key for a function.
    *
    * @param nameSpace
    * @param name
    * @param arity
    * @return
    */
   static String buildKey(String nameSpace, String name, int arity) {
      // Null parts print as "null", so buildKey(null, "max", 2) gives "null,max,2". This is why
      // the registry rejects a namespace spelled "null".
      StringBuffer buf = new StringBuffer();
      buf.append(nameSpace)
              .append(',')
              .append(name)
              .append(',')
              .append(arity);
      return buf.toString();
   }

   /**
    *  Evaluates the function
    */
   @Override
   public double evaluate(double[] operands) {
      // Without an implementation this throws FE00010 with the name and arity. The operands array
      // is passed on without checking its length against arity.
      if (this.implementation == null) {
         throw FormulaErrorFactory.getInstance(super.locale)
                 .newErrorWithArgs(0, "FE00010", this.name, String.valueOf(this.operandCount));
      }
      return this.implementation.evaluate(operands);
   }

   /**
    * Returns the number of operands of this function.
    */
   @Override
   public int arity() {
      return this.operandCount;
   }

   /**
    * Sets the number of operands of this function.
    */
   public void setOperandCount(int count) {
      this.operandCount = count;
   }

   /**
    * Sets the function implementation.
    */
   public void setImplementation(DoubleArrayFunction implementation) {
      this.implementation = implementation;
   }

   /**
    * Sets the name of this function.
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Returns the name of this function.
    */
   public String getName() {
      return this.name;
   }

   /**
    * Clones this function.
    */
   @Override
   public Object clone() throws CloneNotSupportedException {
      // The registry stores the result of this call, not the caller's instance.
      return super.clone();
   }

   /**
    * Returns the function implementation.
    */
   public DoubleArrayFunction getImplementation() {
      return this.implementation;
   }

   /**
    * getKey
    *
    * @return String
    */
   public String getKey() {
      // Uses the same namespace, name and arity as buildKey. Changing any of them after
      // registration changes this key but not the registry's map key.
      return Function.buildKey(super.getNameSpace(), this.getName(), this.arity());
   }

   /**
    * equals
    */
   @Override
   public boolean equals(Object obj) {
      // Compares namespace, name and arity, the same fields that make up the key. The
      // implementation is ignored, so two functions with different bodies can be equal.
      if (obj instanceof Function) {

         Function o = (Function)obj;
         if (StringUtils.equal(o.getNameSpace(), super.getNameSpace())
                 && StringUtils.equal(o.getName(), this.getName())
                 && o.arity() == this.arity()) {
            return true;
         } else {
            return false;
         }
      }
      return false;
   }

   /**
    * toString
    */
   @Override
   public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("Function{");
      buf.append("nameSpace:");
      buf.append(super.getNameSpace());
      buf.append(",");
      buf.append("name:");
      buf.append(this.getName());
      buf.append(",");
      buf.append("operandCount:");
      buf.append(this.arity());
      buf.append("}");
      return buf.toString();
   }

}
