package com.renrolin.cdscript.eval;

import com.renrolin.cdscript.ScriptContext;
import com.renrolin.cdscript.error.types.ExpressionException;
import com.renrolin.cdscript.error.types.LexicalException;
import com.renrolin.cdscript.res.ScriptRes;
import com.renrolin.common.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A {@code VariableContext} stores the original and current values of the variables used when evaluating
 * expressions. String values are kept under the variable name prefixed with {@code '&'}, while the plain name maps
 * to their numeric hash.
 */
public class VariableContext {

    /**
     * The locale that is used to localize error messages.
     */
    private Locale locale = null;

    /**
     * The map of the original variable values as defined through {@link #defineValue(String, Object)}.
     */
    private Map originalValues = null;

    /**
     * The map of the current variable values, containing both defined and assigned values.
     */
    private Map currentValues = null;

    /**
     * The names of all variables that have been assigned through {@link #assignValue(String, Object)}.
     */
    private Set assignedNames = null;

    /**
     * The label of the script currently being executed using this context.
     */
    private String label = null;


    /**
     * Creates the textual representation of this context, listing its original, assigned and current values.
     *
     * @return  The instance's textual representation.
     */
    public String toString() {
        // Values are printed as doubles, so 40 appears as "40.0". String variables appear only
        // under their plain name, with their hash.
        final StringBuffer result;
        double value;
        String[] names;
        String name;

        result = new StringBuffer();
        result.append(super.toString());
        result.append('\n');

        result.append(" ");
        result.append('\u251c');
        result.append("original:{");
        names = getOriginalNames();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                name = names[i];
                value = getOriginalValue(name);
                result.append(name);
                result.append(':');
                result.append(value);
                // A comma separates entries, with none after the last.
                if (i != names.length - 1) {
                    result.append(',');
                }
            }
        }

        result.append("}\n");
        result.append(" ");
        result.append('\u251c');
        result.append("assigned:{");
        names = getAssignedNames();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                name = names[i];
                // Each assigned name is looked up in the current values. A name whose assigned
                // value was neither number nor string has no entry, so this lookup throws and so
                // does toString.
                value = getCurrentValue(name);
                result.append(name);
                result.append(':');
                result.append(value);
                if (i != names.length - 1) {
                    result.append(',');
                }
            }
        }

        result.append("}\n");
        result.append(" ");
        result.append('\u2514');
        result.append("current:{");
        names = getCurrentNames();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                name = names[i];
                value = getCurrentValue(name);
                result.append(name);
                result.append(':');
                result.append(value);
                if (i != names.length - 1) {
                    result.append(',');
                }
            }
        }
        result.append("}\n");

        return result.toString();
    }


    /**
     * User-friendly constructor.
     *
     * @param   aScriptContext The context providing the locale for error messages.
     */
    public VariableContext(final ScriptContext aScriptContext) {
        // The locale is fixed at construction and used for all later messages and hashing.
        locale = aScriptContext.getLocale();
        originalValues = new HashMap();
        currentValues = new HashMap();
        assignedNames = new HashSet();
    }


    /**
     * Gets all variable names that are contained in the original values.
     *
     * @return  All sorted variable names of the original map, without the names of string entries.
     * @see     #getOriginalValue(String)
     */
    public String[] getOriginalNames() {
        // A string variable is still listed here under its plain name, because that name maps to
        // its hash.
        return sortedPlainNames(originalValues.keySet());
    }


    /**
     * Gets all variable names that are currently contained in this context, either defined or assigned.
     *
     * @return  All sorted current variable names, without the names of string entries.
     * @see     #getCurrentValue(String)
     */
    public String[] getCurrentNames() {
        return sortedPlainNames(currentValues.keySet());
    }


    /**
     * Gets all variable names that have been assigned through {@link #assignValue(String, Object)}.
     *
     * @return  The sorted names of all variables that have been assigned.
     * @see     #getCurrentValue(String)
     */
    public String[] getAssignedNames() {
        final String[] names; // The properly resized result array containing all assigned names.

        // Every name passed to assignValue is included, even if its value type was ignored. The
        // names are sorted.
        names = new String[assignedNames.size()];
        assignedNames.toArray(names);

        Arrays.sort(names);

        return names;
    }


    /**
     * Gets the original value of the given variable.
     *
     * @param   aName A variable of the original map.
     * @return  Its original value.
     * @throws  LexicalException If the requested variable is not defined in the original values.
     * @see     #getCurrentValue(String)
     */
    public double getOriginalValue(final String aName) {
        final Number value;

        // Plain keys only ever hold Number values, since define and assign store numbers or Long
        // hashes there, so this cast holds.
        value = (Number) originalValues.get(aName);

        // If the name is not mapped, the requested variable is not defined.
        if (value == null) {
            // Undefined original values use CS72, while undefined current values use CS73.
            throw new LexicalException(ScriptRes.getInstance(locale).getStringWithArg("CS72", aName));
        }

        return value.doubleValue();
    }


    /**
     * Gets the current value of the given variable.
     *
     * @param   aName A variable of the current map.
     * @return  Its current value.
     * @throws  LexicalException If the requested variable is not defined in the current values.
     * @see     #getOriginalValue(String)
     */
    public double getCurrentValue(final String aName) {
        final Number value;

        value = (Number) currentValues.get(aName);

        // If the name is not mapped, the requested variable is not defined.
        if (value == null) {
            throw new LexicalException(ScriptRes.getInstance(locale).getStringWithArg("CS73", aName));
        }

        return value.doubleValue();
    }


    /**
     * Checks whether all of the given variables are currently defined.
     *
     * @param   aDependeeList A list of all variables that must be defined in order to evaluate an expression.
     * @return  {@code true} if zero variables are required or all of the given variables are currently defined,
     *          {@code false} if at least one is not defined.
     */
    boolean hasAllKeys(final String[] aDependeeList) {
        final Set currentNames;

        // If no variables are required, the map of available values can technically be considered to contain each
        // of them. Otherwise, check if all of the required variables are currently defined in the values map.
        if (aDependeeList != null && aDependeeList.length != 0) {
            currentNames = currentValues.keySet();

            for (int i = 0; i < aDependeeList.length; i++) {
                if (!currentNames.contains(aDependeeList[i])) {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * Defines a variable in both the original and the current values. Values that are neither numbers nor strings
     * are ignored.
     *
     * @param   aName The variable to define.
     * @param   aValue Its value.
     */
    public void defineValue(final String aName, final Object aValue) {

        // The Number is stored as given, e.g. an Integer stays an Integer and is read back through
        // doubleValue. Null and other types define nothing.
        if (aValue instanceof Number) {
            originalValues.put(aName, aValue);
            currentValues.put(aName, aValue);
        } else if (aValue instanceof String) {
            // A string creates two entries. For example, x = "abc" stores "&x" with "abc" and "x"
            // with its hash as a Long, so it also works in numeric formulas.
            originalValues.put("&"+aName, aValue);
            currentValues.put("&" + aName, aValue);

            // The string's numeric hash is stored under the plain name.
            final long hash = FormatConverter.forLocale(locale).hash((String) aValue);

            originalValues.put(aName, new Long(hash));
            currentValues.put(aName, new Long(hash));
        }
    }


    /**
     * Assigns a value to a variable in the current values and records the name as assigned.
     *
     * @param   aName The name of the variable.
     * @param   aValue The value to assign to this variable.
     */
    void assignValue(final String aName, final Object aValue) {

        // Only the current values change. getOriginalValue keeps returning the defined value.
        if (aValue instanceof Number) {
            currentValues.put(aName, aValue);
            currentValues.remove("&" + aName);
        } else if (aValue instanceof String) {
            currentValues.put("&" + aName, aValue);

            // The string's numeric hash is stored under the plain name.
            final long hash = FormatConverter.forLocale(locale).hash((String) aValue);

            currentValues.put(aName, new Long(hash));
        }

        // The name is recorded as assigned whatever the value's type.
        assignedNames.add(aName);
    }


    /**
     * Gets the current string value of the given variable.
     *
     * @param   aName The name of the variable.
     * @return  Its current string value.
     * @throws  ExpressionException If the variable has no string value.
     */
    public String getStringValue(final String aName) {
        final String result;

        // Only the "&" entry is read, so a purely numeric variable throws ExpressionException.
        result = (String) currentValues.get("&"+aName);
        if (result==null) {
            throw new ExpressionException();
        }
        return result;
    }


    /**
     * This is true for any name passed to assignValue, even when its value was ignored.
     */
    public boolean isAssigned(final String aName) {
        return assignedNames.contains(aName);
    }


    /**
     * Converts this context's current numeric values to a URL query string.
     *
     * @return  Its view as a URL query string, or {@code null} if there is no value to write.
     */
    String toQueryString() {
        final StringBuffer stream;
        final Set entries;
        String key;
        Number value;
        String string;
        double number;
        Map.Entry ent;
        final int length;

        stream = new StringBuffer();

        entries = currentValues.entrySet();

        for (final Iterator i = entries.iterator(); i.hasNext(); ) {
            ent = (Map.Entry) i.next();

            // Retrieve the key. Then evaluate whether this key belongs to a plain or a string variable, depending
            // on whether the evaluated string's first character matches the delimiter.
            key = (String) ent.getKey();

            // Names must be non-empty, because charAt(0) throws on an empty key. Entries appear in
            // the map's iteration order, not sorted.
            if (key.charAt(0) != '&') {
                // The key belongs to a numeric variable. Retrieve its value, then write both to the constructed
                // URL.
                value = (Number) ent.getValue();

                if (value != null) {
                    number = value.doubleValue();

                    // NaN values are left out entirely. Infinities are written as "Infinity".
                    if (!Double.isNaN(number)) {
                        stream.append(key);
                        stream.append('=');
                        // A string value is written in place of its hash.
                        string = (String) currentValues.get("&"+key) ;
                        // For example, 40.0 becomes "x=40", 0.5 becomes "y=0.5", and 1e19 becomes
                        // "1.0E19" because it lies outside the long range. A string variable
                        // writes its URL-encoded text rather than its hash.
                        stream.append(StringUtils.urlEncode((string == null) ? numberToString(number) : string));
                        stream.append('&');
                    }
                } // endif: The value exists!
            }
        } // endfor: Retrieve all numeric variables and write their code.

        // An empty buffer yields null to signal that there were no numeric variables to write. Otherwise the
        // trailing separator is removed.
        length = stream.length();

        // The result is null when there are no numeric entries or all of them are NaN.
        if (length == 0) {
            string = null;
        } else {
            // This drops the trailing separator, so "a=1&b=2&" becomes "a=1&b=2".
            stream.deleteCharAt(length - 1);
            string = stream.toString();
        }

        return string;
    }


    /**
     * Filters out the names of string entries from the given names and sorts the rest.
     *
     * @param   someNames A set of variable names.
     * @return  All names that do not start with {@code '&'}, sorted.
     */
    private String[] sortedPlainNames(final Set someNames) {
        int count;
        String[] result;
        int i;
        char c;
        String name;

        // First pass, count the result size.
        count = 0;

        // Two passes size the array exactly, so the set must not change between them.
        for (final Iterator j = someNames.iterator(); j.hasNext(); ) {
            c = ((String) j.next()).charAt(0);

            // The current name does not start with the sigil character of string entries.
            count = (c != '&') ? count + 1 : count;
        }

        result = new String[count];
        i = 0;

        // Second pass, copy all relevant names into the result array.
        for (final Iterator j = someNames.iterator(); j.hasNext(); ) {
            name = (String) j.next();
            c = name.charAt(0);

            if (c != '&') {
                result[i] = name;
                i++;
            }
        }

        // Names are sorted in case-sensitive natural order, so "B" comes before "a".
        Arrays.sort(result);

        return result;
    }


    /**
     * Converts a numeric value to a string representation such that, if the processed number is integral, its integral
     * string representation is returned and otherwise the result of {@link Double#toString(double)}.
     *
     * @param   aNumber The number to convert.
     * @return  Its string representation.
     */
    private String numberToString(final double aNumber) {
        // Integral numbers are represented such as 40 whereas non-integral numbers are written such as 0.5.
        return (aNumber == (double) (long) aNumber) ? Long.toString((long) aNumber) : Double.toString(aNumber);
    }


    void setLabel(final String aLabel) {
        label = aLabel;
    }


    String getLabel() {
        return label;
    }


    /**
     * Creates a map of all current numeric values, leaving out the string entries.
     *
     * @return  The map instance containing the current value of all numeric variables.
     */
    Map toPlainMap() {
        final Map result;
        final Set entries;
        Map.Entry ent;
        String key;

        // The map is new on each call, so changes to it do not reach this context. The Number
        // values are shared with it.
        result = new HashMap();
        entries = currentValues.entrySet();

        for (final Iterator i = entries.iterator(); i.hasNext(); ) {
            ent = (Map.Entry) i.next();

            // Retrieve the key. Then evaluate whether this key belongs to a plain or a string variable, depending
            // on whether the evaluated string's first character matches the delimiter.
            key = (String) ent.getKey();

            // String entries are left out, and their hash stays available under the plain name.
            if (key.charAt(0) != '&') {
                // Only the numeric entries are copied into the result map.
                result.put(key, ent.getValue());
            }
        }

        return result;
    }

}
