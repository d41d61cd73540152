/*
 * Collects asynchronous results for a batch of data fields, one message per field index, and
 * applies them to the activity's views. Each result records a state for its index, TRUE on success
 * and FALSE on failure. Once every index has reported, optional status controls are set and a
 * pending focus validation is posted. If every result succeeded and finishWhenDone is set, the
 * activity submits. One instance serves one batch, since states is never reset.
 */
package com.renrolin.android;

import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;
import com.renrolin.cdscript.eval.DataField;
import com.renrolin.cdscript.eval.VariableBinding;
import com.renrolin.common.StringUtils;

class FieldUpdateHandler implements Handler.Callback {

    private final boolean notifyResults;
    private final DataField[] params;
    private final boolean reportStatus;
    private final boolean clearPending;
    private final boolean finishWhenDone;
    /**
     * Parallel to params: null means no result yet for that index, TRUE success, FALSE failure.
     */
    private Object[] states;
    final AnlzActivity activity;

    FieldUpdateHandler(AnlzActivity activity, DataField[] params, boolean notifyResults, boolean reportStatus,
            boolean clearPending, boolean finishWhenDone) {
        this.activity = activity;
        this.params = params;
        this.notifyResults = notifyResults;
        this.reportStatus = reportStatus;
        this.clearPending = clearPending;
        this.finishWhenDone = finishWhenDone;
        states = new Object[params.length];
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            // The {index, success, value} layout matches what ValueResultCallback sends.
            Object[] obj = (Object[]) msg.obj;
            int index = ((Integer) obj[0]).intValue();
            boolean success = ((Boolean) obj[1]).booleanValue();
            String value = (String) obj[2];
            DataField field = params[index];
            if (success) {
                String param = field.getName();
                Object c = activity.getViewMap().get(param);
                if (c instanceof EditText) {
                    EditText t = (EditText) c;
                    // A value with no text clears the field to an empty string; both paths go
                    // through setTextIfChanged.
                    if (StringUtils.hasText(value)) {
                        AppUtil.setTextIfChanged(t, value);
                    } else {
                        AppUtil.setTextIfChanged(t, "");
                    }
                } else if (c instanceof Spinner) {
                    Spinner o = (Spinner) c;
                    ArrayAdapter<String> adapter = (ArrayAdapter<String>)o.getAdapter();
                    // Notifications are suspended during the rebuild so the spinner sees one
                    // change at notifyDataSetChanged instead of one per clear or add.
                    adapter.setNotifyOnChange(false);
                    adapter.clear();
                    VariableBinding[] opts = field.getOptions();
                    if (opts != null) {
                        for (int i = 0; i < opts.length; i++) {
                            adapter.add(opts[i].getName());
                        }
                    }
                    adapter.notifyDataSetChanged();
                    int count = o.getCount();
                    if (count != 0) {
                        // The value is read as a zero-based option index: "2" or "2.0" selects the
                        // third option, while "2.5", "-1", an index at or past count, or
                        // non-numeric text falls back to position 0. With no options, nothing is
                        // selected.
                        if (StringUtils.hasText(value)) {
                            int sel = 0;
                            try {
                                double val = Double.parseDouble(value);
                                int ival = (int)val;
                                if (ival == val) {
                                    if (ival >= 0 && ival < count) {
                                        o.setSelection(ival);
                                        sel = 1;
                                    }
                                }
                            } catch (NumberFormatException e) {}
                            if (sel == 0) {
                                // default
                                o.setSelection(0);
                            }
                        } else {
                            // default
                            o.setSelection(0);
                        }
                    }
                }
                states[index] = Boolean.TRUE;
            } else {
                states[index] = Boolean.FALSE;
            }
            int type = field.getValueType();
            // For value types 3 and 4 the control state follows the result: 0 after success, 1
            // after failure.
            if (type == 3 || type == 4) {
                boolean add = Boolean.TRUE.equals(states[index]);
                int c = add ? 0 : 1;
                activity.applyControlState(field.getName(), c);
            }
            // In this first pass, rs means every field has reported, whatever the outcome.
            boolean rs = true;
            for (int i = 0; i < states.length; i++) {
                if (states[i] == null) {
                    rs = false;
                    break;
                }
            }
            if (rs) {
                if (notifyResults) {
                    if (reportStatus) {
                        activity.applyControlState("%ok", 0);
                        activity.applyControlState("%rs", 0);
                    }
                }
                // A changed focused field is revalidated through a runnable posted to the root
                // scroller, and focus tracking is reset either way.
                if (clearPending) {
                    if (activity.focusChanged && activity.focusedField != null) {
                        final String fieldId = activity.focusedField;
                        ScrollView sv = ViewFinder.findScrollView(activity,
                            R.id.root_scroller);
                        sv.post(new FieldMessageRunnable(this, fieldId));
                    }
                    activity.focusedField = null;
                    activity.focusChanged = false;
                }
            }

            // In this second pass, rs means every field succeeded, so a single FALSE blocks
            // submit.
            rs = true;
            for (int i = 0; i < states.length; i++) {
                if (!Boolean.TRUE.equals(states[i])) {
                    rs = false;
                    break;
                }
            }

            if (rs && finishWhenDone) {
                activity.submit();
            }
        }
        return true;
    }
}
