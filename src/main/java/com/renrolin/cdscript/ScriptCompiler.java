package com.renrolin.cdscript;

import com.renrolin.cdscript.error.ErrorFactory;
import com.renrolin.cdscript.parser.ParseException;
import com.renrolin.cdscript.parser.Parser;

public class ScriptCompiler {

    private static ScriptCompiler instance = null;

    private ScriptCompiler() {
    }

    /**
     * Return the instance of the {@link ScriptCompiler} object
     * @return the single instance.
     */
    public static synchronized ScriptCompiler getInstance() {

        if (instance == null) {
            instance = new ScriptCompiler();
        }

        return instance;
    }

    /**
     * Compile a script, and return a compilation unit for it.
     * @param context The {@link ScriptContext} object
     */
    public TreeNodePrinter compile(ScriptContext context,
                                   ScriptSource source) {

        source.rewind();
        Parser parser = new Parser(source);
        try {
            parser.parse();
        } catch (ParseException parseException) {
            throw ErrorFactory.getInstance(context.getLocale())
                    .buildParseError(parseException);
        }

        TreeNode tree = (TreeNode) parser.getTree();

        return new TreeNodePrinter(tree);
    }

}
