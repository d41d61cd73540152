package com.renrolin.formula4j;

/**
 * Configuration is the context within which expressions are parsed and
 * evaluated. Manages functions, operators and constants.
 *
 */
public class FormulaContext2 {

   /** the engine */
   private FormulaEngine engine = null;
   /** the id counter */
   private long idCounter = 1L;
   /** the version of the configuration */
   private long version = 1L;
   /** the registry for the constants */
   private FunctionRegistry constants = null;
   /** the registry for the functions */
   private FunctionRegistry2 functions = null;
   /** the registry for the operator table */
   private OperatorTable operators = null;

   /**
    * Creates a new Configuration, initializing functions, operators and
    * constants.
    */
   FormulaContext2(FormulaEngine engine) {
      // The engine must not be null, because FunctionRegistry2's constructor reads its locale at
      // once to load the standard library. Each registry gets the same engine.
      this.engine = engine;
      this.constants = new FunctionRegistry(this.engine);
      this.functions = new FunctionRegistry2(this.engine);
      this.operators = new OperatorTable(this.engine);
   }

   /**
    * Returns the constants.
    *
    */
   FunctionRegistry getConstants() {
      return constants;
   }

   /**
    * Returns the functions.
    */
   FunctionRegistry2 getFunctions() {
      return functions;
   }

   /**
    * Returns the operators.
    */
   OperatorTable getOperators() {
      return operators;
   }

   /**
    * Returns the configuration's version.
    */
   long getVersion() {
      // Starts at 1 and is never changed in this class. It is separate from the function
      // registry's own version counter.
      return this.version;
   }
}
