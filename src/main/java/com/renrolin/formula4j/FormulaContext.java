/*
 * Defines an empty public class with no fields, methods or declared constructors.
 */
package com.renrolin.formula4j;

public class FormulaContext {
}
