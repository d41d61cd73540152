/*
 * Supplies the built-in functions, operators and constants for one locale. One instance per locale
 * is kept in a static LocaleCache and built by StandardLibraryFactory. Each getter builds its
 * array on the first call, stores it in the matching protected field of Library and returns that
 * same array afterwards, so Library.getFunction and getOperator index the same objects.
 * FunctionRegistry2 loads getFunctions through getInstance and registers a clone of each. That is
 * where every name is checked against [a-zA-Z_][a-zA-Z_0-9]* and every namespace, name and arity
 * triple must be unique.
 */
package com.renrolin.formula4j;

import com.renrolin.common.StringUtils;
import com.renrolin.common.locale.LocaleCache;
import com.renrolin.common.locale.LocaleFactory;
import com.renrolin.formula4j.config.FormulaGlobalConfig;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * A StandardLibrary.
 *
 */
class StandardLibrary extends Library {

   /** the named instances */
   private static final LocaleCache instances = new LocaleCache();
   /** the factory */
   private static final LocaleFactory factory = new StandardLibraryFactory();
   /** namespace to put functions, operators and constants into, if the namespace feature is activated. otherwise null */
   private static final String nameSpace = null;

   /**
    * Passed into every Function, Operator and Constant built here, and used to look up the
    * FormulaGlobalConfig for the namespace step; it stays null until the constructor sets it.
    */
   Locale locale = null;

   /**
    * Creates a new StandardLibrary.
    */
   StandardLibrary(Locale locale) {
      // Library's field initialisers leave all three arrays and all three maps null, and null is
      // the "not built yet" signal that each getter tests.
      super();
      this.locale = locale;
   }

   /**
    * Returns the instance for the passed locale.
    *
    * @return StandardLibrary
    */
   public static synchronized StandardLibrary getInstance(Locale locale) {
      // Synchronized on the class, so calls into the shared LocaleCache are serialised. The cache
      // is handed the factory, whose create builds a new StandardLibrary for a locale, and the
      // result is cast back to StandardLibrary.
      return (StandardLibrary)instances.get(locale, factory);
   }


   /**
    * Returns the functions for the standard library (functions).
    */
   @Override
   public Function[] getFunctions() {
      // Lazy build: the first call fills super.functions, and every later call returns the same
      // array without rebuilding. Changes made to its Function objects are therefore seen by every
      // caller of this instance, but not by FunctionRegistry2, which stores clones.
      if (super.functions == null) {
         // Entries are collected in insertion order and keep that order in the returned array, but
         // lookups go through keys, never through positions.
         List list = new LinkedList();
         // One variable is reused for every entry; list.add keeps the current object before the
         // next new replaces the reference.
         Function fun;

         /* numeric functions */

         /* pow */
         fun = new Function(this.locale);
         fun.setName("pow");
         // Arity is part of the key and is what callers pass to getFunction, so pow is found only
         // when asked for with two operands.
         fun.setOperandCount(2);
         fun.setImplementation(new PowFunction(this));
         list.add(fun);
         /* exp */
         fun = new Function(this.locale);
         fun.setName("exp");
         fun.setOperandCount(1);
         fun.setImplementation(new ExpFunction(this));
         list.add(fun);
         /* ln */
         fun = new Function(this.locale);
         fun.setName("ln");
         fun.setOperandCount(1);
         fun.setImplementation(new LnFunction(this));
         list.add(fun);
         /* log */
         fun = new Function(this.locale);
         fun.setName("log");
         fun.setOperandCount(2);
         // log takes two operands, while ln, log2 and log10 take one, so a lookup of log with one
         // operand (key null,log,1) finds nothing.
         fun.setImplementation(new LogBaseFunction(this));
         list.add(fun);
         /* log2 */
         fun = new Function(this.locale);
         fun.setName("log2");
         fun.setOperandCount(1);
         fun.setImplementation(new Log2Operator(this));
         list.add(fun);
         /* log10 */
         fun = new Function(this.locale);
         fun.setName("log10");
         fun.setOperandCount(1);
         fun.setImplementation(new Log10Operator(this));
         list.add(fun);
         /* sqrt */
         fun = new Function(this.locale);
         fun.setName("sqrt");
         fun.setOperandCount(1);
         fun.setImplementation(new SqrtOperator(this));
         list.add(fun);
         /* ceil */
         fun = new Function(this.locale);
         fun.setName("ceil");
         fun.setOperandCount(1);
         fun.setImplementation(new CeilOperator(this));
         list.add(fun);
         /* floor */
         fun = new Function(this.locale);
         fun.setName("floor");
         fun.setOperandCount(1);
         // FloorEvaluator reads only v[0], which matches the arity of 1 set here.
         fun.setImplementation(new FloorEvaluator(this));
         list.add(fun);
         /* round */
         fun = new Function(this.locale);
         fun.setName("round");
         fun.setOperandCount(1);
         // RoundEvaluator likewise reads only v[0] and hands it to StringUtils.round.
         fun.setImplementation(new RoundEvaluator(this));
         list.add(fun);
         /* random */
         fun = new Function(this.locale);
         fun.setName("random");
         // Arity 0 gives the key null,random,0, so a call with any other operand count misses this
         // entry.
         fun.setOperandCount(0);
         fun.setImplementation(new RandomFunction(this));
         list.add(fun);
         /* abs */
         fun = new Function(this.locale);
         fun.setName("abs");
         fun.setOperandCount(1);
         fun.setImplementation(new AbsFunction(this));
         list.add(fun);
         /* max */
         fun = new Function(this.locale);
         fun.setName("max");
         // max and min are fixed at two operands; a three-argument call would look for null,max,3,
         // which is not registered.
         fun.setOperandCount(2);
         fun.setImplementation(new MaxFunction(this));
         list.add(fun);
         /* min */
         fun = new Function(this.locale);
         fun.setName("min");
         fun.setOperandCount(2);
         fun.setImplementation(new MinFunction(this));
         list.add(fun);

         /* angle conversion functions */

         /* toDegrees */
         fun = new Function(this.locale);
         // Mixed case is allowed by the registry's name pattern, and keys are compared as exact
         // strings, so todegrees would not find this entry.
         fun.setName("toDegrees");
         fun.setOperandCount(1);
         fun.setImplementation(new DegreesFunction(this));
         list.add(fun);
         /* toRadians */
         fun = new Function(this.locale);
         fun.setName("toRadians");
         fun.setOperandCount(1);
         fun.setImplementation(new RadiansFunction(this));
         list.add(fun);

         /* trigonometry functions */

         /* sin */
         fun = new Function(this.locale);
         fun.setName("sin");
         fun.setOperandCount(1);
         fun.setImplementation(new SinFunction(this));
         list.add(fun);
         /* cos */
         fun = new Function(this.locale);
         fun.setName("cos");
         fun.setOperandCount(1);
         fun.setImplementation(new CosFunction(this));
         list.add(fun);
         /* tan */
         fun = new Function(this.locale);
         fun.setName("tan");
         fun.setOperandCount(1);
         fun.setImplementation(new TanFunction(this));
         list.add(fun);
         /* asin */
         fun = new Function(this.locale);
         fun.setName("asin");
         fun.setOperandCount(1);
         fun.setImplementation(new AsinFunction(this));
         list.add(fun);
         /* acos */
         fun = new Function(this.locale);
         fun.setName("acos");
         fun.setOperandCount(1);
         fun.setImplementation(new AcosFunction(this));
         list.add(fun);
         /* atan */
         fun = new Function(this.locale);
         fun.setName("atan");
         fun.setOperandCount(1);
         fun.setImplementation(new AtanFunction(this));
         list.add(fun);
         /* atan2 */
         fun = new Function(this.locale);
         fun.setName("atan2");
         fun.setOperandCount(2);
         fun.setImplementation(new Atan2Function(this));
         list.add(fun);

         /* boolean algebra functions */

         /* when */
         fun = new Function(this.locale);
         // This is the only entry with three operands; its key is null,when,3.
         fun.setName("when");
         fun.setOperandCount(3);
         fun.setImplementation(new IfFunction(this));
         list.add(fun);
         /* booleanAnd */
         fun = new Function(this.locale);
         fun.setName("booleanAnd");
         fun.setOperandCount(2);
         fun.setImplementation(new AndFunction(this));
         list.add(fun);
         /* booleanOr */
         fun = new Function(this.locale);
         fun.setName("booleanOr");
         fun.setOperandCount(2);
         fun.setImplementation(new OrFunction(this));
         list.add(fun);
         /* booleanXor */
         fun = new Function(this.locale);
         fun.setName("booleanXor");
         fun.setOperandCount(2);
         fun.setImplementation(new XorFunction(this));
         list.add(fun);
         /* booleanNot */
         fun = new Function(this.locale);
         fun.setName("booleanNot");
         fun.setOperandCount(1);
         fun.setImplementation(new NotFunction(this));
         list.add(fun);

         /* relational operators functions */

         /* equal */
         fun = new Function(this.locale);
         fun.setName("equal");
         fun.setOperandCount(2);
         fun.setImplementation(new EqualFunction(this));
         list.add(fun);
         /* notEqual */
         fun = new Function(this.locale);
         fun.setName("notEqual");
         fun.setOperandCount(2);
         fun.setImplementation(new NotEqualFunction(this));
         list.add(fun);
         /* less */
         fun = new Function(this.locale);
         fun.setName("less");
         fun.setOperandCount(2);
         fun.setImplementation(new LessThanFunction(this));
         list.add(fun);
         /* lessOrEqual */
         fun = new Function(this.locale);
         fun.setName("lessOrEqual");
         fun.setOperandCount(2);
         fun.setImplementation(new LessOrEqualFunction(this));
         list.add(fun);
         /* greater */
         fun = new Function(this.locale);
         fun.setName("greater");
         fun.setOperandCount(2);
         fun.setImplementation(new GreaterThanFunction(this));
         list.add(fun);
         /* greaterOrEqual */
         fun = new Function(this.locale);
         fun.setName("greaterOrEqual");
         fun.setOperandCount(2);
         fun.setImplementation(new GreaterOrEqualFunction(this));
         list.add(fun);

         /* date and time functions */

         /* now */
         fun = new Function(this.locale);
         // now is registered twice, with arities 0 and 1. Because the arity is part of the key
         // (null,now,0 and null,now,1), both can coexist. Two entries with the same name and arity
         // would make FunctionRegistry2.register throw FE10043.
         fun.setName("now");
         fun.setOperandCount(0);
         fun.setImplementation(new LocalNowFunction(this));
         list.add(fun);
         /* now */
         fun = new Function(this.locale);
         fun.setName("now");
         fun.setOperandCount(1);
         fun.setImplementation(new NowPlusHoursFunction(this));
         list.add(fun);
         /* toDate */
         fun = new Function(this.locale);
         fun.setName("toDate");
         fun.setOperandCount(1);
         fun.setImplementation(new DayStartFunction(this));
         list.add(fun);
         /* toTime */
         fun = new Function(this.locale);
         fun.setName("toTime");
         fun.setOperandCount(1);
         fun.setImplementation(new TimeOfDaySecondsFunction(this));
         list.add(fun);
         /* toDateTime */
         fun = new Function(this.locale);
         fun.setName("toDateTime");
         fun.setOperandCount(1);
         fun.setImplementation(new TruncateMillisFunction(this));
         list.add(fun);
         /* toTimeMs */
         fun = new Function(this.locale);
         fun.setName("toTimeMs");
         fun.setOperandCount(1);
         fun.setImplementation(new TimeOfDayFunction(this));
         list.add(fun);
         /* toDateTimeMs */
         fun = new Function(this.locale);
         fun.setName("toDateTimeMs");
         fun.setOperandCount(1);
         fun.setImplementation(new IntegerOrNaNFunction(this));
         list.add(fun);
         /* getYear */
         fun = new Function(this.locale);
         fun.setName("getYear");
         fun.setOperandCount(1);
         fun.setImplementation(new YearFunction(this));
         list.add(fun);
         /* getMonth */
         fun = new Function(this.locale);
         fun.setName("getMonth");
         fun.setOperandCount(1);
         fun.setImplementation(new MonthFunction(this));
         list.add(fun);
         /* getDate */
         fun = new Function(this.locale);
         fun.setName("getDate");
         fun.setOperandCount(1);
         fun.setImplementation(new DayOfMonthFunction(this));
         list.add(fun);
         /* getHour */
         fun = new Function(this.locale);
         fun.setName("getHour");
         fun.setOperandCount(1);
         fun.setImplementation(new HourFunction(this));
         list.add(fun);
         /* getMinute */
         fun = new Function(this.locale);
         fun.setName("getMinute");
         fun.setOperandCount(1);
         fun.setImplementation(new MinuteFunction(this));
         list.add(fun);
         /* getSecond */
         fun = new Function(this.locale);
         fun.setName("getSecond");
         fun.setOperandCount(1);
         fun.setImplementation(new SecondFunction(this));
         list.add(fun);
         /* getMillisecond */
         fun = new Function(this.locale);
         fun.setName("getMillisecond");
         fun.setOperandCount(1);
         fun.setImplementation(new MillisecondFunction(this));
         list.add(fun);
         /* getDay */
         fun = new Function(this.locale);
         fun.setName("getDay");
         fun.setOperandCount(1);
         // This is the last entry. A new function must be added before the namespace step below so
         // that it is shifted along with the rest.
         fun.setImplementation(new GetDayEvaluator(this));
         list.add(fun);

         /* shift namespace */
         if (nameSpace != null && FormulaGlobalConfig.getInstance(this.locale).getSupportNameSpace()) {
            // This loop is reached only when the static nameSpace is non-null and the locale's
            // config enables namespaces. As declared, nameSpace is null, so the first test fails,
            // the config is not consulted, and every entry keeps the default namespace.
            Iterator it = list.iterator();
            while (it.hasNext()) {
               /* shift */
               fun = (Function)it.next();
               // The shift must happen before the array is cached, because Function.getKey reads
               // the namespace and Library.buildFunctionMap keys entries by it. The condition
               // above mirrors FunctionRegistry2, which rejects a non-null namespace with FE10072
               // when namespaces are disabled.
               fun.setNameSpace(nameSpace);
            }
         }

         // The array is sized to the list, so toArray fills it in place, in list order, instead of
         // allocating another one.
         Function[] functions = new Function[list.size()];
         list.toArray(functions);
         StringUtils.clear(list);
         // Storing the array here ends the lazy build; Library.buildFunctionMap reads this same
         // array the first time it builds functionMap.
         super.functions = functions;
      }
      return super.functions;
   }

   /**
    * Returns the operators for the standard library.
    */
   @Override
   public Operator[] getOperators() {
      // This follows the same lazy pattern as getFunctions, filling super.operators once;
      // Library.buildOperatorMap then keys these objects by Operator.getKey.
      if (super.operators == null) {
         List list = new LinkedList();
         Operator op;

         /* plus */
         op = new Operator(this.locale);
         // The symbol, the operand count and the namespace are the inputs Library.getOperator
         // passes to Operator.buildKey to find this entry.
         op.setOperandCount(2);
         op.setFunction(new AddFunction(this));
         // Priorities set in this method are 100 for + and -, 200 for *, / and %, and 300 for ^,
         // so ^ carries the largest value of the binary operators.
         op.setPriority(100);
         op.setSymbol("+");
         list.add(op);
         /* minus */
         op = new Operator(this.locale);
         op.setOperandCount(2);
         op.setFunction(new SubtractFunction(this));
         op.setPriority(100);
         op.setSymbol("-");
         list.add(op);
         /* multiplication */
         op = new Operator(this.locale);
         op.setOperandCount(2);
         op.setFunction(new MultiplyFunction(this));
         op.setPriority(200);
         op.setSymbol("*");
         list.add(op);
         /* divide */
         op = new Operator(this.locale);
         op.setOperandCount(2);
         op.setFunction(new DivideOperator(this));
         op.setPriority(200);
         op.setSymbol("/");
         list.add(op);
         /* modulo */
         op = new Operator(this.locale);
         op.setOperandCount(2);
         op.setFunction(new ModuloOperator(this));
         op.setPriority(200);
         op.setSymbol("%");
         list.add(op);
         /* circ */
         op = new Operator(this.locale);
         op.setOperandCount(2);
         op.setFunction(new PowerOperator(this));
         op.setPriority(300);
         op.setSymbol("^");
         list.add(op);
         /* negation */
         op = new Operator(this.locale);
         // Unary minus shares the symbol - with subtraction and differs only in operand count (1
         // against 2), which is one of the inputs Library.getOperator uses to build the key.
         op.setOperandCount(1);
         op.setFunction(new NegateOperator(this));
         // Negation gets position 1 and factorial gets position 2. Neither unary operator calls
         // setPriority, so each keeps whatever value Operator starts with.
         op.setPosition(1);
         op.setSymbol("-");
         list.add(op);
         /* factorial */
         op = new Operator(this.locale);
         op.setOperandCount(1);
         op.setFunction(new FactorialOperator(this));
         op.setPosition(2);
         op.setSymbol("!");
         list.add(op);

         /* shift namespace */
         if (nameSpace != null && FormulaGlobalConfig.getInstance(this.locale).getSupportNameSpace()) {
            // The same namespace condition as in getFunctions, applied to the operators before
            // they are cached.
            Iterator it = list.iterator();
            while (it.hasNext()) {
               /* shift */
               op = (Operator)it.next();
               op.setNameSpace(nameSpace);
            }
         }

         Operator[] operators = new Operator[list.size()];
         list.toArray(operators);
         StringUtils.clear(list);
         // Cached for later calls and for Library.buildOperatorMap, which reads this field through
         // getOperators.
         super.operators = operators;
      }
      return super.operators;
   }

   /**
    * Returns the constants of the standard library.
    */
   public Constant[] getConstants() {
      // This is not an override: Library declares the constants field but no abstract getter for
      // it. The array is still built lazily, like the other two.
      if (super.constants == null) {
         List list = new LinkedList();
         Constant constant;

         /* PI */
         constant = new Constant(this.locale);
         constant.setName("PI");
         // The values come from Math.PI and Math.E, the doubles nearest π and e; for example, PI
         // holds 3.141592653589793.
         constant.setValue(Math.PI);
         list.add(constant);
         /* E */
         constant = new Constant(this.locale);
         constant.setName("E");
         constant.setValue(Math.E);
         list.add(constant);

         /* shift namespace */
         if (nameSpace != null && FormulaGlobalConfig.getInstance(this.locale).getSupportNameSpace()) {
            // The same namespace shift as for functions and operators, so constants move together
            // with them when it applies.
            Iterator it = list.iterator();
            while (it.hasNext()) {
               constant = (Constant)it.next();
               constant.setNameSpace(nameSpace);
            }
         }

         Constant[] constants = new Constant[list.size()];
         list.toArray(constants);
         StringUtils.clear(list);
         // Cached, so every later call returns these same two Constant objects.
         super.constants = constants;
      }
      return super.constants;
   }
}
