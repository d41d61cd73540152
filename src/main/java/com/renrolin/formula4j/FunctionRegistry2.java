package com.renrolin.formula4j;

import com.renrolin.common.StringUtils;
import com.renrolin.formula4j.config.FormulaGlobalConfig;
import com.renrolin.formula4j.error.FormulaErrorFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A registry of functions.
 *
 */
class FunctionRegistry2 {

   /** the engine */
   private FormulaEngine engine = null;
   /** storage for functions */
   private Map functions = new HashMap();

   /** the version*/
   private long version = 1L;
   /** the key cache */
   private String[] keyCache = null;
   /** the pending key cache */
   private String[] pendingKeys = null;
   /** the sorted array */
   private String[] sortedKeys = null;

   /**
    * Creates a new function registry.
    */
   public FunctionRegistry2(final FormulaEngine engine) {
      // Standard library functions go through register, so they face the same validation as user
      // functions. A duplicate key would throw while the registry is being constructed.
      this.engine = engine;
      this.loadFunctions();
   }

   /**
    * loadFunctions
    */
   private void loadFunctions() {
      final Function[] functions = StandardLibrary.getInstance(this.engine.getLocale()).getFunctions();
      for (int i = 0; i < functions.length; i++) {
         this.register(functions[i]);
      }
   }

   /**
    * clears the internal caches.
    */
   private void clearCaches() {
      // Runs after each successful register. Dropping sortedKeys makes hasFunction rebuild from
      // the map on its next call.
      this.keyCache = null;
      this.pendingKeys = null;
      this.sortedKeys = null;
      this.incrementVersion();
   }

   /**
    * validateFunction
    *
    * @param fun
    */
   private void validateFunction(Function fun) {
      if (fun == null) {
         throw FormulaErrorFactory.getInstance(this.engine.getLocale()).newError(1, "FE10038");
      }
      String name = fun.getName();
      if (name == null || name.equals("")) {
         throw FormulaErrorFactory.getInstance(this.engine.getLocale()).newError(1, "FE10039");
      }
      // The name must start with a letter or underscore, followed by letters, digits or
      // underscores. For example, "log2" and "atan2" qualify.
      if (!FormulaTokenPatterns.matchesRegex(name, "[a-zA-Z_][a-zA-Z_0-9]*")) {
         throw FormulaErrorFactory.getInstance(this.engine.getLocale())
                 .newErrorWithArg(1, "FE10040", name);
      }
      int operandCount = fun.arity();
      // Zero is allowed, and random and now are registered with no operands.
      if (operandCount < 0) {
         throw FormulaErrorFactory.getInstance(this.engine.getLocale())
                 .newErrorWithArg(1, "FE10041", String.valueOf(operandCount));
      }
      if (fun.getImplementation() == null) {
         throw FormulaErrorFactory.getInstance(this.engine.getLocale()).newError(1, "FE10042");
      }
      /* function's namespace */
      String nameSpace = fun.getNameSpace();
      // A null namespace is the default. A non-null one is accepted only when the global config
      // supports namespaces.
      if (nameSpace != null) {
         if (!FormulaGlobalConfig.getInstance(this.engine.getLocale()).getSupportNameSpace()) {
            /* namespaces disabled, so all functions must be put in the default namespace, this means the namespace must be null */
            throw FormulaErrorFactory.getInstance(this.engine.getLocale()).newError(1, "FE10072");
         } else {
            /* namespaces enabled */
            /* must not equal an empty string */
            if (nameSpace.equals("")) {
               throw FormulaErrorFactory.getInstance(this.engine.getLocale()).newError(1, "FE10067");
            }
            /* the default namespace shows up as "null" in keys, so that name is reserved */
            if (nameSpace.equals(String.valueOf((String) null))) {
               throw FormulaErrorFactory.getInstance(this.engine.getLocale())
                       .newErrorWithArg(1, "FE10069", nameSpace);
            }
            /* must not contain whitespace characters */
            if (!FormulaTokenPatterns.matchesRegex(nameSpace, "\\S+")) {
               throw FormulaErrorFactory.getInstance(this.engine.getLocale())
                       .newErrorWithArg(1, "FE10068", nameSpace);
            }
         }
      }
      // The key includes arity, so the same name can be registered with different arities. Only an
      // exact namespace, name and arity match throws FE10043.
      String key = Function.buildKey(nameSpace, name, operandCount);
      if (this.functions.containsKey(key)) {
         throw FormulaErrorFactory.getInstance(this.engine.getLocale())
                 .newErrorWithArgs(1, "FE10043", name, String.valueOf(operandCount));
      }
   }

   /**
    * increments the version counter.
    */
   private void incrementVersion() {
      // Wraps to 0 after Long.MAX_VALUE rather than overflowing to a negative value.
      if (this.version == Long.MAX_VALUE) {
         this.version = 0L;
      } else {
         this.version++;
      }
   }

   /** get the sorted keys */
   private String[] getSortedKeys() {
      // These keys leave out arity, so the set merges overloads. For example, now with 0 and 1
      // operands gives the single entry "null,now". Sorting is required for binarySearch in
      // hasFunction.
      if (this.sortedKeys == null) {
         Set set = new HashSet();
         Iterator it = this.functions.values().iterator();
         while (it.hasNext()) {
            Function fun = (Function)it.next();
            StringBuffer buf = new StringBuffer();
            buf.append(fun.getNameSpace()).append(',')
                    .append(fun.getName());
            set.add(buf.toString());
         }
         String[] keys = new String[set.size()];
         set.toArray(keys);
         StringUtils.clear(set);
         Arrays.sort(keys);
         this.sortedKeys = keys;
      }
      return this.sortedKeys;
   }

   /**
    * Returns the function with the given name from the defult namespace and which has the passed number of operands.
    */
   public Function getFunction(String name, int numberOfOperands) {
      // A null namespace selects the default namespace, keyed as "null,name,n". Returns null if
      // there is no match.
      return this.getFunction(null, name, numberOfOperands);
   }

   /**
    * Returns the function with the given qualified name and which has the passed number of operands.
    */
   public Function getFunction(String nameSpace, String name, int numberOfOperands) {
      String key = Function.buildKey(nameSpace, name, numberOfOperands);
      return (Function)this.functions.get(key);
   }

   /**
    * Registers a new function.
    *
    * @param fun the function to register
    */
   public void register(Function fun) {
      this.validateFunction(fun);
      String key = Function.buildKey(fun.getNameSpace(), fun.getName(), fun.arity());
      try {
         // A CloneNotSupportedException is turned into error FE00043.
         this.functions.put(key, fun.clone());
      } catch (CloneNotSupportedException ex) {
         throw FormulaErrorFactory.getInstance(this.engine.getLocale()).newError(0, "FE00043");
      }
      // Reached only after validation and put succeed, so a rejected function leaves the caches
      // and version as they were.
      this.clearCaches();
   }

   /**
    * Checks whether a function with the passed name exists. The function can have any number if aguments.
    */
   public boolean hasFunction(String name) {
      return this.hasFunction(null, name);
   }

   /**
    * Checks whether a function with the passed name exists. The function can have any number of arguments.
    */
   public boolean hasFunction(String nameSpace, String name) {
      // Matches any arity because the key has no arity part. A null namespace gives "null,name",
      // which matches default-namespace entries.
      StringBuffer buf = new StringBuffer();
      buf.append(nameSpace).append(',').append(name);
      String key = buf.toString();
      return Arrays.binarySearch(this.getSortedKeys(), key) >= 0;
   }

   /**
    * containsFunction
    *
    * @return boolean
    */
   public boolean containsFunction(String nameSpace, String name, int operandCount) {
      String key = Function.buildKey(nameSpace, name, operandCount);
      // Unlike hasFunction, this needs an exact arity match.
      return this.functions.keySet().contains(key);
   }
}
