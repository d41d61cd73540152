/*
 * Runs the condition-rule step over a script program in two passes. A ConditionVisitor first walks
 * the parse tree to build a chain of rule nodes. Only if it holds no extra items does a
 * FormBuilder walk the same tree to build the field configuration. Items from both visitors are
 * collected into the BindingCollector, and when both passes hold none, the executor and the field
 * become its primary and secondary references. Model type 0 runs the built chain through a
 * ChainExecutor; any other type uses a RemoteExecutor given the names of the type-7 formatters as
 * its allowed set.
 */
package com.renrolin.cdscript.form;

import com.renrolin.cdscript.BindingCollector;
import com.renrolin.cdscript.ModelSpec;
import com.renrolin.cdscript.PlaceholderRegistry;
import com.renrolin.cdscript.ScriptContext;
import com.renrolin.cdscript.ScriptHandler;
import com.renrolin.cdscript.ScriptProgram;
import com.renrolin.cdscript.ScriptSource;
import com.renrolin.cdscript.TreeNode;
import com.renrolin.cdscript.eval.ChainExecutor;
import com.renrolin.cdscript.eval.ErrorState;
import com.renrolin.cdscript.eval.Executor;
import com.renrolin.cdscript.eval.FieldConfig;
import com.renrolin.cdscript.eval.RemoteExecutor;
import com.renrolin.cdscript.eval.RuleNode;
import com.renrolin.cdscript.eval.ValueFormatter;

import java.util.HashSet;
import java.util.Set;

/**
 * Processing logic for the condition rule generation step of the parse tree data.
 */
public class ConditionRuleHandler extends ScriptHandler
{
    /**
     * Created lazily by the synchronized getInstance; handle keeps all its working state in
     * locals, so the one instance serves every call.
     */
    private static ConditionRuleHandler instance = null;

    private ConditionRuleHandler()
    {
    }

    public static synchronized ConditionRuleHandler getInstance()
    {
        if ( instance == null )
        {
            instance = new ConditionRuleHandler();
        }
        return instance;
    }

    @Override
    public void handle( ScriptProgram data, BindingCollector handler )
    {
        ScriptContext context = data.getContext();
        ScriptSource scriptContext = data.getScript();
        ModelSpec config = data.getConfig();
        PlaceholderRegistry namer = data.getOutput();
        TreeNode root = data.getExecutor().getNode();

        ConditionVisitor conditionVisitor = new ConditionVisitor( context, scriptContext, config, namer );
        // The walk starts with a null frame; the visitor's program-level cases create the frames
        // they need.
        root.jjtAccept( conditionVisitor, null );
        // Resets the link point left by the last top-level statement, so it does not carry over
        // past this walk.
        conditionVisitor.clearLastFrame();

        // The visitor's items are collected even when they stop the later steps.
        handler.addFrom( conditionVisitor );

        // Create the condition rule chain only if no errors occurred during the visitor processing.
        if ( !conditionVisitor.hasExtras() )
        {
            // One ErrorState is shared by the executor and the FormBuilder.
            ErrorState errorState = new ErrorState( );
            Executor executor = null;

            if ( config.getType() == 0 )
            {
                // May be null when no statement was built.
                RuleNode node = conditionVisitor.getResult();
                executor = new ChainExecutor( context.getLocale(), errorState, node );
            }
            else
            {
                RemoteExecutor remote = new RemoteExecutor( context.getLocale(), errorState, config );
                executor = remote;
            }

            // FormBuilder visits the same tree a second time, with the program's group, kind and
            // variant as extra input.
            FormBuilder formBuilder = new FormBuilder( context, scriptContext, config, namer, data.getGroup(), data.getKind(), data.getVariant(), errorState );
            root.jjtAccept( formBuilder, null );

            // build must run after the walk, once the builder has seen every node.
            formBuilder.build();

            handler.addFrom( formBuilder );

            // When FormBuilder holds items, the handler gets only those items and neither
            // reference is set.
            if ( !formBuilder.hasExtras() )
            {
                FieldConfig field = formBuilder.getForm();

                // For operation types other than 0, only the keys of the type 7 formatters
                // are allowed to be returned.
                if ( config.getType() != 0 )
                {
                    ValueFormatter[] formatters = field.getFormatters();

                    // With no formatters, setAllowed is never called on the remote executor.
                    if ( formatters != null )
                    {
                        Set allowed = new HashSet();
                        ValueFormatter formatter;

                        for ( int idx = 0; idx < formatters.length; idx++ )
                        {
                            formatter = formatters[ idx ];

                            // For example, formatters of types 7, 3 and 7 named a, b and c give
                            // the allowed set {a, c}.
                            if ( formatter.getFieldType() == 7 )
                            {
                                allowed.add( formatter.getName() );
                            }
                        }

                        ((RemoteExecutor) executor).setAllowed( allowed );
                    }
                }

                handler.setPrimaryRef( executor );
                handler.setSecondaryRef( field );
            }
        }
    }

}
