/*
 * Translates a parsed condition script into JavaScript text by visiting its tree and appending
 * code to two buffers. The body buffer receives the statement and expression code in visiting
 * order, while the declarations buffer collects the helper functions generated for each formula.
 * The constructor seeds both buffers, each visit appends to them, and finish closes the body with
 * a submit handler and then appends the declarations after it. Values in the emitted code are read
 * and written through a JavaScript object named v. Errors are recorded on the node itself, and
 * once one is recorded, further visits emit nothing.
 */
package com.renrolin.cdscript.html;

import com.renrolin.cdscript.ModelSpec;
import com.renrolin.cdscript.PairedListNode;
import com.renrolin.cdscript.PlaceholderRegistry;
import com.renrolin.cdscript.ScriptContext;
import com.renrolin.cdscript.ScriptSource;
import com.renrolin.cdscript.TokenPatterns;
import com.renrolin.cdscript.TreeNode;
import com.renrolin.cdscript.error.ErrorFactory;
import com.renrolin.cdscript.parser.SimpleNode;
import com.renrolin.formula4j.Formula;
import com.renrolin.formula4j.JsCodeGenerator;
import com.renrolin.formula4j.NameRegistry;
import com.renrolin.formula4j.error.FormulaException;

/**
 * Translator warunków tworzący skrypt wykonujący warunek.<br>
 * Condition translator constructing script executing the condition.
 */
public class JsConditionTranslator extends PairedListNode {
    
    /**
     * Resolver nazw używany przy renderowaniu węzłów.<br>
     * Names resolver used when rendering nodes.
     */
    private ScriptSource resolver = null;
    
    /**
     * Specyfikacja modelu.<br>
     * Model specification.
     */
    private ModelSpec model = null;
    
    /**
     * Rejestr definicji zmiennych.<br>
     * Variables definitions registry.
     */
    private PlaceholderRegistry variables = null;
    
    /**
     * Rejestr nazw.<br>
     * Names registry.
     */
    private NameRegistry formulaContext = null;
    
    /**
     * Nazwa funkcji formuły.<br>
     * Formula function name.
     */
    private String formulaName = null;
    
    /**
     * Identyfikator formularza.<br>
     * Form identifier.
     */
    private String pageId = null;
    
    /**
     * Deklaracje funkcji kodu JavaScript.<br>
     * JavaScript function declarations.
     */
    private StringBuffer declarations = null;
    
    /**
     * Tekst tłumaczonego warunku w postaci kodu w języku JavaScript.<br>
     * Text of the translated condition as JavaScript code.
     */
    private StringBuffer body = null;
    
    /**
     * Czy warunek jest dynamiczny.<br>
     * Whether condition is dynamic.
     */
    private boolean dynamic = false;
    
    /**
     * Czy warunek jest warunkowy.<br>
     * Whether condition is conditional.
     */
    private boolean conditional = false;
    
    /**
     * Czy błąd SE20030 został już zgłoszony.<br>
     * Whether error SE20030 was already reported.
     */
    private boolean errorReported = false;
    
    
    /**
     * Tworzy tłumacza formuł JS pod konkretny warunek.<br>
     * Creates JS translator for given condition.
     *
     * @param parent Kontekst.<br>
     * Context.
     * @param resolver Resolver nazw.<br>
     * Names resolver.
     * @param model Specyfikacja modelu.<br>
     * Model specification.
     * @param variables Rejestr definicji zmiennych.<br>
     * Variables definitions registry.
     * @param formulaContext Rejestr nazw.<br>
     * Names registry.
     * @param formulaName Nazwa funkcji sprawdzającej warunek.<br>
     * Condition checking function name.
     * @param pageId Identyfikator formularza.<br>
     * Form identifier.
     */
    public JsConditionTranslator(ScriptContext parent, ScriptSource resolver,
            ModelSpec model, PlaceholderRegistry variables,
            NameRegistry formulaContext, String formulaName, String pageId) {
        super(parent);
        
        this.resolver = resolver;
        this.model = model;
        this.variables = variables;
        this.formulaContext = formulaContext;
        this.formulaName = formulaName;
        this.pageId = pageId;
        
        // Function declarations are kept apart from the body so that every generated formula
        // function can be gathered here and placed after the body as one block in finish.
        this.declarations = new StringBuffer();
        // The runtime helper is keyed by formulaName, the same name later passed to every
        // generateFunction call, so the formula functions and the helper share one naming scope.
        JsCodeGenerator.getInstance(parent.getLocale())
            .appendRuntimeHelper(this.declarations, formulaName);
        
        this.body = new StringBuffer();
        
        // The body starts with the input-collecting code, so each statement appended later follows
        // it in the emitted script.
        JsScriptBuilder.forLocale(parent.getLocale()).appendCollectInputs(this.body, this.formulaName, this.variables, this.model);
    }
    
    /**
     * Visits a node.
     *
     * @param node Node to be visited.
     * @param data Optional argument.
     * @return Data optional argument.
     */
    @Override
    public Object visit(SimpleNode node, Object data) {
        // Once any error has been recorded through addExtra, every later visit, including nested
        // ones, returns at once, so no further code is appended after a failed formula.
        if (!this.hasExtras()) {
            TreeNode n = (TreeNode)node;
            
            switch (n.getType()) {
                // Węzeł pomijany.
                // Skipped node.
                case 14:
                // Nodes of this type add nothing to the body, and their children are not visited
                // either.
                break;
                
                // Przypisanie wartości zmiennej.
                // Variable value assignment.
                case 2:
                case 11:
                {
                    // The first child gives the target variable name, rendered through the
                    // resolver, and the second child holds the formula whose result is assigned to
                    // it.
                    String name = ((TreeNode)n.getChild(0)).render(this.resolver);
                    
                    TreeNode tex = (TreeNode)n.getChild(1);
                    
                    Formula calculation = (Formula)tex.getValue();
                    
                    String calculationName = null;
                    try {
                        // Generating the function appends its JavaScript to declarations and
                        // returns the name used to call it from the body.
                        calculationName = JsCodeGenerator.getInstance(this.parent.getLocale()).generateFunction(this.formulaContext, this.declarations, this.formulaName, calculation);
                    }catch(FormulaException fe) {
                        // A formula that cannot be translated records SE00003. calculationName
                        // then stays null, so the assignment below is left out of the body, and
                        // the recorded error stops all later visits.
                        this.addExtra(ErrorFactory.getInstance(this.parent.getLocale())
                        .newError(0, "SE00003"));
                    }
                    // For a target named x this emits v["x"]= followed by a call to the generated
                    // function with this and v, then a semicolon.
                    if(calculationName != null) {
                        this.body.append("v[\"");
                        this.body.append(name);
                        this.body.append("\"]=");
                        JsCodeGenerator.getInstance(this.parent.getLocale()).appendCall(this.body, "this", calculationName, "v");
                        this.body.append(';');
                    }
                }
                break;
                
                // Wyliczenie wartości formuły.
                // Formula value calculation.
                case 4:
                case 12:
                {
                    TreeNode tex = (TreeNode)n.getChild(0);
                    
                    Formula calculation = (Formula)tex.getValue();
                    
                    String calculationName = null;
                    try {
                        calculationName = JsCodeGenerator.getInstance(this.parent.getLocale()).generateFunction(this.formulaContext, this.declarations, this.formulaName, calculation);
                    }catch(FormulaException fe) {
                        this.addExtra(ErrorFactory.getInstance(this.parent.getLocale())
                        .newError(0, "SE00003"));
                    }
                    if(calculationName != null) {
                        // Unlike an assignment, a bare calculation has no written target, so its
                        // value is stored under the placeholder name that the variables registry
                        // holds for this formula.
                        String name = this.variables.getPlaceholder(calculation);
                        
                        this.body.append("v[\"");
                        this.body.append(name);
                        this.body.append("\"]=");
                        JsCodeGenerator.getInstance(this.parent.getLocale()).appendCall(this.body, "this", calculationName, "v");
                        this.body.append(';');
                    }
                }
                break;
                
                // Instrukcja warunkowa.
                // Conditional statement.
                case 7: {
                    TreeNode ex = (TreeNode)n.getChild(0);
                    
                    // The condition child is visited between the parentheses, so the expression
                    // cases below write it straight into the if header.
                    this.body.append("if(");
                    ex.jjtAccept(this, data);
                    this.body.append("){");
                    
                    TreeNode list = (TreeNode)n.getChild(1);
                    
                    // The statement list is visited inside the braces, so assignments and
                    // calculations nested in the branch run only when the condition holds.
                    list.jjtAccept(this, data);
                    
                    this.body.append('}');
                    
                    // An else branch is emitted only when a third child exists. With two children
                    // the if has no else.
                    if(n.getNumChildren() == 3) {
                        this.body.append("else{");
                        
                        TreeNode list2 = (TreeNode)n.getChild(2);
                        
                        list2.jjtAccept(this, data);
                        
                        this.body.append('}');
                    }
                }
                break;
                
                // Koniunkcja.
                // Conjunction.
                case 25: {
                    // The whole conjunction is wrapped in parentheses. Children that are nested
                    // values get their own extra pair, so a nested X and a plain B give ((X)&&B).
                    this.body.append('(');
                    
                    int num = n.getNumChildren();
                    
                    for(int i = 0 ; i < num ; i++) {
                        TreeNode c = (TreeNode)n.getChild(i);
                        
                        int t = c.getType();
                        if(t == 22) {
                            this.body.append('(');
                        }
                        
                        c.jjtAccept(this, data);
                        
                        if(t == 22) {
                            this.body.append(')');
                        }
                        
                        // The operator goes between children only, never after the last one, so
                        // three children give A&&B&&C.
                        if(i != (num - 1)) {
                            this.body.append("&&");
                        }
                    }
                    
                    this.body.append(')');
                }
                break;
                
                // Alternatywa wykluczająca.
                // Exclusive disjunction.
                case 24: {
                    // Exclusive disjunction and disjunction follow the same pattern as conjunction
                    // but do not add outer parentheses. Only the nested-value children are
                    // wrapped.
                    int num = n.getNumChildren();
                    
                    for(int i = 0 ; i < num ; i++) {
                        TreeNode c = (TreeNode)n.getChild(i);
                        
                        int t = c.getType();
                        if(t == 22) {
                            this.body.append('(');
                        }
                        
                        c.jjtAccept(this, data);
                        
                        if(t == 22) {
                            this.body.append(')');
                        }
                        
                        if(i != (num - 1)) {
                            // Between two booleans, JavaScript's ^ yields 0 or 1. The if header
                            // and the && and || operators treat these as false and true.
                            this.body.append('^');
                        }
                    }
                }
                break;
                
                // Alternatywa.
                // Disjunction.
                case 23: {
                    int num = n.getNumChildren();
                    
                    for(int i = 0 ; i < num ; i++) {
                        TreeNode c = (TreeNode)n.getChild(i);
                        
                        int t = c.getType();
                        if(t == 22) {
                            this.body.append('(');
                        }
                        
                        c.jjtAccept(this, data);
                        
                        if(t == 22) {
                            this.body.append(')');
                        }
                        
                        if(i != (num - 1)) {
                            this.body.append("||");
                        }
                    }
                }
                break;
                
                // Wartość zagnieżdżona.
                // Nested value.
                case 22: {
                    TreeNode c = (TreeNode)n.getChild(0);
                    int t = c.getType();
                    
                    // Only a directly nested value gets extra parentheses here. Any other child is
                    // emitted as is, and the operator cases above add their own wrapping where
                    // they need it.
                    if(t == 22) {
                        this.body.append('(');
                        c.jjtAccept(this, data);
                        this.body.append(')');
                    }else {
                        c.jjtAccept(this, data);
                    }
                }
                break;
                
                // Negacja.
                // Negation.
                case 26: {
                    TreeNode c = (TreeNode)n.getChild(0);
                    // The operand is always wrapped in parentheses after the !, so negating A||B
                    // gives !(A||B) rather than !A||B.
                    this.body.append('!');
                    this.body.append('(');
                    c.jjtAccept(this, data);
                    this.body.append(')');
                }
                break;
                
                // Porównanie dwóch formuł.
                // Comparison of two formulas.
                case 27: {
                    TreeNode c = (TreeNode)n.getChild(0);
                    
                    Formula f = (Formula)c.getValue();
                    
                    // Formula types 1 and 3 become calls to generated functions. Type 0 is copied
                    // as rendered text with all whitespace removed, and type 2 is read as a
                    // variable from v. Any other type appends nothing for this operand.
                    int ft = f.getFormulaType();
                    if(ft == 3 || ft == 1) {
                        String calculationName = null;
                        try {
                            calculationName = JsCodeGenerator.getInstance(this.parent.getLocale()).generateFunction(this.formulaContext, this.declarations, this.formulaName, f);
                        }catch(FormulaException fe) {
                            this.addExtra(ErrorFactory.getInstance(this.parent.getLocale())
                            .newError(0, "SE00003"));
                        }
                        if(calculationName != null) {
                            JsCodeGenerator.getInstance(this.parent.getLocale()).appendCall(this.body, "this", calculationName, "v");
                        }
                    }else if(ft == 0) {
                        // Removing whitespace turns a rendered text of 1 0 into 10, so the operand
                        // is written as a single token.
                        String text = TokenPatterns.replacePattern(c.render(this.resolver), "\\s+", "");
                        this.body.append(text);
                    }else if(ft == 2) {
                        // The rendered text is used as the key into v. A left operand rendering as
                        // a with operator type 30 therefore gives v["a"]>= before the right
                        // operand.
                        String text = c.render(this.resolver);
                        
                        this.body.append("v[\"");
                        this.body.append(text);
                        this.body.append("\"]");
                    }
                    
                    // The second child carries only the operator, and its type selects one of six
                    // JavaScript comparison operators.
                    switch(((TreeNode)n.getChild(1)).getType()) {
                        case 28:
                            this.body.append("==");
                            break;
                        case 29:
                            this.body.append("!=");
                            break;
                        case 30:
                            this.body.append(">=");
                            break;
                        case 31:
                            this.body.append("<=");
                            break;
                        case 32:
                            this.body.append('>');
                            break;
                        case 33:
                            this.body.append('<');
                            break;
                        // An operator type outside 28 to 33 appends nothing, and the two operands
                        // are then written next to each other.
                        default:
                            break;
                    }
                    
                    // The right operand, the third child, follows the same three formula-type
                    // branches as the left one.
                    c = (TreeNode)n.getChild(2);
                    f = (Formula)c.getValue();
                    ft = f.getFormulaType();
                    if(ft == 3 || ft == 1) {
                        String calculationName = null;
                        try {
                            calculationName = JsCodeGenerator.getInstance(this.parent.getLocale()).generateFunction(this.formulaContext, this.declarations, this.formulaName, f);
                        }catch(FormulaException fe) {
                            this.addExtra(ErrorFactory.getInstance(this.parent.getLocale())
                            .newError(0, "SE00003"));
                        }
                        if(calculationName != null) {
                            JsCodeGenerator.getInstance(this.parent.getLocale()).appendCall(this.body, "this", calculationName, "v");
                        }
                    }else if(ft == 0) {
                        String text = TokenPatterns.replacePattern(c.render(this.resolver), "\\s+", "");
                        this.body.append(text);
                    }else if(ft == 2) {
                        String text = c.render(this.resolver);
                        
                        this.body.append("v[\"");
                        this.body.append(text);
                        this.body.append("\"]");
                    }
                }
                break;
                
                // Instrukcje, dozwolone tylko dla modelu typu 0.
                // Statements, allowed only for model of type 0.
                case 1:
                case 5:
                {
                    // Statements of these types are translated only for models of type 0. For
                    // other model types their children are not visited, so none of their code is
                    // emitted.
                    if(this.model.getType() == 0) {
                        n.childrenAccept(this, data);
                    }else if(!this.errorReported) {
                        this.addItem(ErrorFactory.getInstance(this.parent.getLocale()).newError(
                            2, "SE20030"));
                        // The flag ensures SE20030 is added at most once per translator, however
                        // many such statements the tree contains.
                        this.errorReported = true;
                    }
                }
                break;
                
                default:
                    n.childrenAccept(this, data);
            }
        }
        
        return data;
    }
    
    /**
     * Finishes the build process.
     */
    public void finish() {
        // For any model type other than 0, the result is marked both dynamic and conditional. For
        // type 0, both flags keep their default of false.
        if(this.model.getType() != 0) {
            this.dynamic = true;
            this.conditional = true;
        }
        
        // The submit handler is appended after all visited statements. For this reason finish must
        // run only after the whole tree has been visited.
        JsScriptBuilder.forLocale(this.parent.getLocale()).appendSubmitHandler(this.body, this.variables, this.pageId, this.model);
        
        // The declarations gathered by the constructor and by every visit are placed last. Each
        // call to finish appends the handler and the declarations again.
        this.body.append(this.declarations);
    }
    
    /**
     * Returns translator body.
     *
     * @return Translator body.
     */
    public StringBuffer getBody() {
        // The buffer itself is returned, so any change made by the caller or by a later finish
        // call shows up in what it holds.
        return this.body;
    }
    
    /**
     * Whether translated condition is dynamic.
     *
     * @return True if is dynamic.
     */
    public boolean isDynamic() {
        return this.dynamic;
    }
    
    /**
     * Whether translated condition is conditional.
     *
     * @return True if is conditional.
     */
    public boolean isConditional() {
        return this.conditional;
    }
    
}
