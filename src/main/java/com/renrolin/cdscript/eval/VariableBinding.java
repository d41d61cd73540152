package com.renrolin.cdscript.eval;

import java.util.Set;

/**
 * Holds a value together with a name and a list of names it is bound to.
 */
public class VariableBinding {

    private Object value = null;

    private String name = null;

    private String[] names = null;


    /**
     * Gets the bound value.
     *
     * @return  The value.
     */
    public Object getValue() {
        return value;
    }


    /**
     * Sets the bound value.
     *
     * @param   aValue The value.
     */
    public void setValue(final Object aValue) {
        value = aValue;
    }


    /**
     * Sets the name of this binding.
     *
     * @param   aName The name.
     */
    public void setName(final String aName) {
        name = aName;
    }


    /**
     * Sets the names of this binding. A {@code null} set leaves the current names unchanged.
     *
     * @param   aVarNames The names.
     */
    public void setNames(final Set aVarNames) {
        final String[] result;

        if (aVarNames != null) {
            // The names are copied into a new array in the set's iteration order, so later changes
            // to the set do not affect this binding. An empty set gives an empty array.
            result = new String[aVarNames.size()];

            aVarNames.toArray(result);
            names = result;
        }
    }


    /**
     * Gets the name of this binding.
     *
     * @return  The name.
     */
    public String getName() {
        return name;
    }


    /**
     * Returns the internal array itself, which is null until setNames receives a non-null set.
     */
    public String[] getNames() {
        return names;
    }

}
