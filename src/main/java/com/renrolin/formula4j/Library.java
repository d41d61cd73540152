package com.renrolin.formula4j;

import java.util.HashMap;
import java.util.Map;

/**
 * A Library contains a set of functions.
 *
 */
abstract class Library {

   /** the constants of the library */
   protected Constant[] constants = null;
   /** the functions of the library*/
   protected Function[] functions = null;
   /** the operators of the library */
   protected Operator[] operators = null;
   /** constant key/value map */
   protected Map constantMap = null;
   /** function key/value map */
   protected Map functionMap = null;
   /** operator key/value map */
   protected Map operatorMap = null;

   /** build functionMap */
   private Map buildFunctionMap() {
      // Built on first lookup from getFunctions and then kept. Later changes to the functions
      // array do not reach this map.
      if (this.functionMap == null) {
         Map map = new HashMap();
         Function[] functions = this.getFunctions();
         for (int i = 0; i < functions.length; i++) {
            // If two functions share a key, the later one replaces the earlier.
            map.put(functions[i].getKey(), functions[i]);
         }
         this.functionMap = map;
      }
      return this.functionMap;
   }

   /** build operatorMap */
   private Map buildOperatorMap() {
      // Built once, like the function map. If two operators share a key, the later one wins.
      if (this.operatorMap == null) {
         Map map = new HashMap();
         Operator[] operators = this.getOperators();
         for (int i = 0; i < operators.length; i++) {
            map.put(operators[i].getKey(), operators[i]);
         }
         this.operatorMap = map;
      }
      return this.operatorMap;
   }

   /**
    * Returns the function for the passed name and number of operands. If no function matches, null is returned.
    */
   public Function getFunction(String nameSpace, String name, int operandCount) {
      // The key uses the same format as getKey, which builds the map. Returns null when nothing
      // matches.
      String key = Function.buildKey(nameSpace, name, operandCount);
      return (Function)this.buildFunctionMap().get(key);
   }

   /**
    * Returns the functions of the library in no particular order.
    */
   public abstract Function[] getFunctions();

   /**
    * Returns the operator for the passed usage. If non could be found null is returned.
    */
   public Operator getOperator(String nameSpace, String symbol, int operandCount) {
      // Operand count is part of the key, so one symbol can map to different operators by arity.
      // Returns null when nothing matches.
      String key = Operator.buildKey(nameSpace, symbol, operandCount);
      return (Operator)this.buildOperatorMap().get(key);
   }

   /**
    * Returns the operators of the library in no particular order.
    */
   public abstract Operator[] getOperators();

}
