/*
 * Maps each visibility rule's numeric action onto the activity: actions 0 and 1 show or hide rows
 * one name at a time, and 2 and 3 pass the whole name array to setRowsVisible. Action 4
 * re-evaluates the named fields within the given process and variable context. Any other action
 * code throws AppException, so a rule with an unknown action stops the visit.
 */
package com.renrolin.android;

import com.renrolin.android.error.AppException;
import com.renrolin.cdscript.VisibilityRule;
import com.renrolin.cdscript.eval.RuleVisitor;
import com.renrolin.cdscript.eval.VariableContext;

class ActionListener implements RuleVisitor {

    final AnlzActivity activity;

    ActionListener(AnlzActivity activity) {
        this.activity = activity;
    }

    @Override
    public void apply(final String process,
                             final VariableContext ctx,
                             final VisibilityRule rule) {
        int act = rule.getAction();
        String[] names = rule.getNames();
        int i;
        switch (act) {
            case 0:
                // A null names array makes actions 0, 1 and 4 do nothing, while actions 2 and 3
                // pass null straight through to setRowsVisible.
                if (names != null) {
                    for (i = 0; i < names.length; i++) {
                        activity.setRowVisible(names[i], true);
                    }
                }
                break;
            case 1:
                if (names != null) {
                    for (i = 0; i < names.length; i++) {
                        activity.setRowVisible(names[i], false);
                    }
                }
                break;
            case 2:
                activity.setRowsVisible(names, true);
                break;
            case 3:
                activity.setRowsVisible(names, false);
                break;
            case 4:
                if (names != null) {
                    activity.evaluateFields(names, ctx, process, false, true);
                }
                break;
            default:
                throw new AppException();
        }
    }
}
