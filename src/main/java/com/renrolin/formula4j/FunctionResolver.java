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
    private long revision = 0;
    /**
     * Maps a qualifier to a namespace name. implicitList holds the namespaces searched in order
     * for unqualified names. When it is null or empty, the default namespace is used, passed to
     * the registries as null.
     */
    private Map<String, String> explicitMap = null;
    private String[] implicitList = null;

    FunctionResolver(FormulaEngine owner) {
        super();
        this.owner = owner;
        this.revision = 1;
    }

    private Map<String, String> getExplicitMap() {
        if (explicitMap == null) {
            explicitMap = new HashMap<String, String>();
        }
        return explicitMap;
    }

    public long getRevision() {
        return revision;
    }

    public boolean hasExplicitMapping(String varName) {
        // An unqualified (null) name always counts as mapped and "" never does. Any other name
        // must be a key of explicitMap.
        return varName == null ? true : (varName.equals("") ? false : getExplicitMap().containsKey(varName));
    }

    public boolean acceptsString(String varName, String function) {
        FunctionRegistry r = owner.getContext().getConstants();
        if (varName == null) {
            // Once an implicit list exists, the default namespace is not searched at all, only the
            // listed ones.
            if (implicitList == null || implicitList.length == 0) {
                return r.contains(null, function);
            }

            for (int i = 0; i < implicitList.length; i++) {
                if (r.contains(implicitList[i], function)) {
                    return true;
                }
            }
        } else {
            Map m = getExplicitMap();
            // An unmapped qualifier yields false here, whereas the resolve methods throw.
            return m.containsKey(varName) && r.contains((String) m.get(varName), function);
        }

        return false;
    }

    public boolean acceptsWithArity(String varName, String function, int arity) {
        FunctionRegistry2 r = owner.getContext().getFunctions();
        if (varName == null) {
            if (implicitList == null || implicitList.length == 0) {
                return r.containsFunction(null, function, arity);
            }

            for (int i = 0; i < implicitList.length; i++) {
                if (r.containsFunction(implicitList[i], function, arity)) {
                    return true;
                }
            }
        } else {
            Map m = getExplicitMap();
            return m.containsKey(varName) && r.containsFunction((String) m.get(varName), function, arity);
        }

        return false;
    }

    /**
     * Returns the namespace holding the function, with null meaning the default one. An
     * unqualified miss throws FE20023 naming the function. A qualified miss throws FE20024 naming
     * the qualifier, whether the qualifier is unmapped or its namespace lacks the function.
     */
    public String resolveType(String varName, String function) {
        FunctionRegistry r = owner.getContext().getConstants();
        String fn = null;
        if (varName == null) {
            if (implicitList == null || implicitList.length == 0) {
                if (r.contains(fn, function)) {
                    return fn;
                }
            } else {
                // The first listed namespace containing the function wins, so list order decides
                // between duplicates.
                for (int i = 0; i < implicitList.length; i++) {
                    fn = implicitList[i];
                    if (r.contains(fn, function)) {
                        return fn;
                    }
                }
            }
            throw FormulaErrorFactory.getInstance(owner.getLocale()).newErrorWithArg(2, "FE20023", function);
        }

        Map m = getExplicitMap();
        if (m.containsKey(varName)) {
            fn = (String) m.get(varName);
            if (r.contains(fn, function)) {
                return fn;
            }
        }
        throw FormulaErrorFactory.getInstance(owner.getLocale()).newErrorWithArg(2, "FE20024", varName);
    }

    /**
     * Same lookup as resolveType, but it also matches operand count. An unqualified miss throws
     * FE20025 with the function and the arity.
     */
    public String resolveWithArity(String varName, String function, int arity) {
        FunctionRegistry2 r = owner.getContext().getFunctions();
        String fn = null;
        if (varName == null) {
            if (implicitList == null || implicitList.length == 0) {
                if (r.containsFunction(fn, function, arity)) {
                    return fn;
                }
            } else {
                for (int i = 0; i < implicitList.length; i++) {
                    fn = implicitList[i];
                    if (r.containsFunction(fn, function, arity)) {
                        return fn;
                    }
                }
            }
            throw FormulaErrorFactory.getInstance(owner.getLocale()).newErrorWithArgs(2, "FE20025", function, String.valueOf(arity));
        }

        Map m = getExplicitMap();
        if (m.containsKey(varName)) {
            fn = (String) m.get(varName);
            if (r.containsFunction(fn, function, arity)) {
                return fn;
            }
        }
        throw FormulaErrorFactory.getInstance(owner.getLocale()).newErrorWithArg(2, "FE20024", varName);
    }

    public boolean acceptsSimple(String varName, String function) {
        FunctionRegistry2 r = owner.getContext().getFunctions();
        if (varName == null) {
            if (implicitList == null || implicitList.length == 0) {
                return r.hasFunction(null, function);
            }

            for (int i = 0; i < implicitList.length; i++) {
                if (r.hasFunction(implicitList[i], function)) {
                    return true;
                }
            }
        } else {
            Map m = getExplicitMap();
            return m.containsKey(varName) && r.hasFunction((String) m.get(varName), function);
        }

        return false;
    }

    public boolean acceptsFunction(String varName, String function, int arity) {
        OperatorTable r = owner.getContext().getOperators();
        if (varName == null) {
            if (implicitList == null || implicitList.length == 0) {
                return r.contains(null, function, arity);
            }

            for (int i = 0; i < implicitList.length; i++) {
                if (r.contains(implicitList[i], function, arity)) {
                    return true;
                }
            }
        } else {
            Map m = getExplicitMap();
            return m.containsKey(varName) && r.contains((String) m.get(varName), function, arity);
        }

        return false;
    }

    /**
     * Counterpart of resolveWithArity that checks the operator table instead of the function
     * registries. An unqualified miss throws FE20026.
     */
    public String resolveFunction(String varName, String function, int arity) {
        OperatorTable r = owner.getContext().getOperators();
        String fn = null;
        if (varName == null) {
            if (implicitList == null || implicitList.length == 0) {
                if (r.contains(fn, function, arity)) {
                    return fn;
                }
            } else {
                for (int i = 0; i < implicitList.length; i++) {
                    fn = implicitList[i];
                    if (r.contains(fn, function, arity)) {
                        return fn;
                    }
                }
            }
            throw FormulaErrorFactory.getInstance(owner.getLocale()).newErrorWithArgs(2, "FE20026", function, String.valueOf(arity));
        }

        Map m = getExplicitMap();
        if (m.containsKey(varName)) {
            fn = (String) m.get(varName);
            if (r.contains(fn, function, arity)) {
                return fn;
            }
        }
        throw FormulaErrorFactory.getInstance(owner.getLocale()).newErrorWithArg(2, "FE20024", varName);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("-------explicit map-------\n");
        Map m = getExplicitMap();
        String key = null;
        // HashMap order, so explicit entries print in no fixed order. Implicit entries are
        // numbered from 0.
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
