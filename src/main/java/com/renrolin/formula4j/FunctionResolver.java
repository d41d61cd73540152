/*
 * Works out which namespace a constant, function or operator reference belongs to, using the
 * registries in the owner engine's context. A null qualifier marks an unqualified reference: it is
 * looked up in each implicitList entry in order, or in the default null namespace when that list
 * is null or empty. A non-null qualifier is turned into a namespace through explicitMap, and only
 * that namespace is searched. The accepts methods answer true or false, while the resolve methods
 * return the namespace or throw a localized error on a miss.
 */
package com.renrolin.formula4j;

import com.renrolin.formula4j.error.FormulaErrorFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 函数解释器
 */
public class FunctionResolver {
    private FormulaEngine owner = null;
    /**
     * Set to 1 by the constructor; this class only reads it, through getRevision.
     */
    private long revision = 0;
    /**
     * Maps a qualifier to a namespace name; created lazily by getExplicitMap.
     */
    private Map<String, String> explicitMap = null;
    /**
     * Namespaces searched for unqualified names, in order; when null or empty, only the default
     * namespace is searched.
     */
    private String[] implicitList = null;

    /**
     * The owner supplies both the context registries and the locale used for error messages.
     */
    FunctionResolver(FormulaEngine owner) {
        super();
        this.owner = owner;
        this.revision = 1;
    }

    /**
     * Every reader goes through here, so the map exists after its first use even if nothing was
     * ever added to it.
     */
    private Map<String, String> getExplicitMap() {
        if (explicitMap == null) {
            explicitMap = new HashMap<String, String>();
        }
        return explicitMap;
    }

    public long getRevision() {
        return revision;
    }

    public boolean hasExplicitMapping(String qualifier) {
        // A null qualifier counts as mapped and an empty one never does, so
        // hasExplicitMapping(null) is true and hasExplicitMapping("") is false.
        return qualifier == null ? true : (qualifier.equals("") ? false : getExplicitMap().containsKey(qualifier));
    }

    public boolean acceptsConstant(String qualifier, String name) {
        FunctionRegistry r = owner.getContext().getConstants();
        if (qualifier == null) {
            // Once implicitList has entries, the default namespace is searched only if one of
            // those entries is null.
            if (implicitList == null || implicitList.length == 0) {
                return r.contains(null, name);
            }

            for (int i = 0; i < implicitList.length; i++) {
                if (r.contains(implicitList[i], name)) {
                    return true;
                }
            }
        } else {
            Map m = getExplicitMap();
            // Both the mapping and the target namespace must hold the name; an unmapped qualifier
            // gives false rather than an error.
            return m.containsKey(qualifier) && r.contains((String) m.get(qualifier), name);
        }

        return false;
    }

    /**
     * Like acceptsConstant but for functions, matching both name and operand count, so a function
     * registered only with 2 operands is rejected for 3.
     */
    public boolean acceptsWithArity(String qualifier, String name, int arity) {
        FunctionRegistry2 r = owner.getContext().getFunctions();
        if (qualifier == null) {
            if (implicitList == null || implicitList.length == 0) {
                return r.containsFunction(null, name, arity);
            }

            for (int i = 0; i < implicitList.length; i++) {
                if (r.containsFunction(implicitList[i], name, arity)) {
                    return true;
                }
            }
        } else {
            Map m = getExplicitMap();
            return m.containsKey(qualifier) && r.containsFunction((String) m.get(qualifier), name, arity);
        }

        return false;
    }

    /**
     * Returns the namespace holding the constant, with null meaning the default one. An
     * unqualified miss throws FE20023 naming the constant. A qualified miss throws FE20024 naming
     * the qualifier, whether the qualifier is unmapped or its namespace lacks the constant.
     */
    public String resolveConstant(String qualifier, String name) {
        FunctionRegistry r = owner.getContext().getConstants();
        String nameSpace = null;
        if (qualifier == null) {
            if (implicitList == null || implicitList.length == 0) {
                // nameSpace is still null here, so this checks the default namespace and returns
                // null on a hit.
                if (r.contains(nameSpace, name)) {
                    return nameSpace;
                }
            } else {
                // The first listed namespace containing the constant wins, so list order decides
                // between duplicates.
                for (int i = 0; i < implicitList.length; i++) {
                    nameSpace = implicitList[i];
                    if (r.contains(nameSpace, name)) {
                        return nameSpace;
                    }
                }
            }
            throw FormulaErrorFactory.getInstance(owner.getLocale()).newErrorWithArg(2, "FE20023", name);
        }

        // Qualified lookups never fall back to implicitList or to the default namespace.
        Map m = getExplicitMap();
        if (m.containsKey(qualifier)) {
            nameSpace = (String) m.get(qualifier);
            if (r.contains(nameSpace, name)) {
                return nameSpace;
            }
        }
        throw FormulaErrorFactory.getInstance(owner.getLocale()).newErrorWithArg(2, "FE20024", qualifier);
    }

    /**
     * Same lookup as resolveConstant, but it also matches operand count. An unqualified miss throws
     * FE20025 with the function and the arity.
     */
    public String resolveWithArity(String qualifier, String name, int arity) {
        FunctionRegistry2 r = owner.getContext().getFunctions();
        String nameSpace = null;
        if (qualifier == null) {
            if (implicitList == null || implicitList.length == 0) {
                if (r.containsFunction(nameSpace, name, arity)) {
                    return nameSpace;
                }
            } else {
                for (int i = 0; i < implicitList.length; i++) {
                    nameSpace = implicitList[i];
                    if (r.containsFunction(nameSpace, name, arity)) {
                        return nameSpace;
                    }
                }
            }
            // The arity is passed as text next to the name so that the message can show both.
            throw FormulaErrorFactory.getInstance(owner.getLocale()).newErrorWithArgs(2, "FE20025", name, String.valueOf(arity));
        }

        Map m = getExplicitMap();
        if (m.containsKey(qualifier)) {
            nameSpace = (String) m.get(qualifier);
            if (r.containsFunction(nameSpace, name, arity)) {
                return nameSpace;
            }
        }
        throw FormulaErrorFactory.getInstance(owner.getLocale()).newErrorWithArg(2, "FE20024", qualifier);
    }

    /**
     * Checks the name only and ignores operand count, using hasFunction.
     */
    public boolean acceptsSimple(String qualifier, String name) {
        FunctionRegistry2 r = owner.getContext().getFunctions();
        if (qualifier == null) {
            if (implicitList == null || implicitList.length == 0) {
                return r.hasFunction(null, name);
            }

            for (int i = 0; i < implicitList.length; i++) {
                if (r.hasFunction(implicitList[i], name)) {
                    return true;
                }
            }
        } else {
            Map m = getExplicitMap();
            return m.containsKey(qualifier) && r.hasFunction((String) m.get(qualifier), name);
        }

        return false;
    }

    /**
     * Same pattern over the operator table, matching symbol and operand count.
     */
    public boolean acceptsOperator(String qualifier, String name, int arity) {
        OperatorTable r = owner.getContext().getOperators();
        if (qualifier == null) {
            if (implicitList == null || implicitList.length == 0) {
                return r.contains(null, name, arity);
            }

            for (int i = 0; i < implicitList.length; i++) {
                if (r.contains(implicitList[i], name, arity)) {
                    return true;
                }
            }
        } else {
            Map m = getExplicitMap();
            return m.containsKey(qualifier) && r.contains((String) m.get(qualifier), name, arity);
        }

        return false;
    }

    /**
     * Mirrors resolveWithArity for operators; an unqualified miss throws FE20026 with the symbol
     * and arity, and a qualified miss throws FE20024.
     */
    public String resolveOperator(String qualifier, String name, int arity) {
        OperatorTable r = owner.getContext().getOperators();
        String nameSpace = null;
        if (qualifier == null) {
            if (implicitList == null || implicitList.length == 0) {
                if (r.contains(nameSpace, name, arity)) {
                    return nameSpace;
                }
            } else {
                for (int i = 0; i < implicitList.length; i++) {
                    nameSpace = implicitList[i];
                    if (r.contains(nameSpace, name, arity)) {
                        return nameSpace;
                    }
                }
            }
            throw FormulaErrorFactory.getInstance(owner.getLocale()).newErrorWithArgs(2, "FE20026", name, String.valueOf(arity));
        }

        Map m = getExplicitMap();
        if (m.containsKey(qualifier)) {
            nameSpace = (String) m.get(qualifier);
            if (r.contains(nameSpace, name, arity)) {
                return nameSpace;
            }
        }
        throw FormulaErrorFactory.getInstance(owner.getLocale()).newErrorWithArg(2, "FE20024", qualifier);
    }

    /**
     * Lists each mapping as qualifier:namespace, then each implicit entry as index.namespace, for
     * example 0.null for a null entry. The mappings appear in HashMap iteration order.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("-------explicit map-------\n");
        Map m = getExplicitMap();
        String key = null;
        Iterator i = m.keySet().iterator();
        while (i.hasNext()) {
            key = (String) i.next();
            buffer.append(key + ":" + (String) m.get(key) + "\n");
        }
        buffer.append("-------implicit list-------\n");
        if (implicitList != null) {
            for (int j = 0; j < implicitList.length; j++) {
                buffer.append(j + "." + implicitList[j] + "\n");
            }
        }
        return buffer.toString();
    }
}
