/*
 * Processes a finished confirm-script evaluation on the Handler's thread. Script errors are shown
 * in an error dialog and other runtime errors are rethrown. On success the output is stored
 * according to the intent's PROCESS_EXTRA_TYPE: 0 puts it into the intent as an extra, 1 writes it
 * to a path taken from an intent extra, and any other value writes it to the path of the intent's
 * data URI. When storing succeeds, the activity restarts itself with the same intent and no
 * animations.
 */
package com.renrolin.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.renrolin.android.error.WrappedException;
import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.android.storage.StorageStatus;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;
import com.renrolin.cdscript.error.types.BaseScriptException;
import com.renrolin.cdscript.error.types.EvaluationException;

class ConfirmResultHandler implements Handler.Callback {

    final ConfirmClickListener parent;

    ConfirmResultHandler(ConfirmClickListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what=0 is acted on, but every message, including any other kind, is reported as
        // handled by returning true.
        if (msg.what == 0) {
            Object[] done = (Object[]) msg.obj;
            String content = (String) done[0];
            RuntimeException rte = (RuntimeException) done[1];
            if (rte != null) {
                String desc = "";
                // Order matters: any exception that is a BaseScriptException shows its own
                // message, even if it is also an EvaluationException; only the remaining
                // EvaluationExceptions get the generic error_confirm text.
                if (rte instanceof BaseScriptException) {
                    desc = ((BaseScriptException) rte).getMessage();
                } else if (rte instanceof EvaluationException) {
                    desc = ViewFinder.getString2(parent.activity,
                        R.string.error_confirm);
                } else {
                    // Any other runtime exception propagates out of handleMessage instead of being
                    // shown to the user.
                    throw rte;
                }
                AppUtil.showTitledTextDialog(parent.activity,
                    R.string.title_error, desc, null);
            } else {
                Intent intent = parent.activity.getIntent();
                boolean success;
                // A missing type extra defaults to -1, which falls into the data-URI branch.
                int type = intent.getIntExtra("PROCESS_EXTRA_TYPE", -1);
                if (type == 0) {
                    // The extra name comes from AppUtil.decryptRsa applied to a fixed string; the
                    // content is stored under it in the same intent that is relaunched below.
                    String key = AppUtil.decryptRsa((Context) parent.activity,
                        "R6qGy1yf5XMbINqQPjDuEI2Qo5Q/kAxWsAkga0yxwK04nYcCouUZ2FLcwGA6fz3G3n15G1ZoZfxR2z7Oi4d8A8P1TP44XPM/AN9fIs5OoXqRWP2BVNh3NQfaxOks40umjXZTngutl9qo83rx9+6qB0LMDFbd3hpiLnx7ipL/8mQH5YofUhzw/vAM6dcRyvoP8D7YovpJAt925fBT05HYtwRPFiHP0LNP44MGYQ/CxmiB9BlI03HbniqLagb7Y9Z91oVb7yRgLOeRkJAwZ9Mg5rCZu7GANxrfIIXWdorsHrg3HxdsKSxwWXcxQemSJm0xfUv2OJm7EiV1L9CG28x0vQ==");
                    intent.putExtra(key, content);
                    success = true;
                } else if (type == 1) {
                    // save text
                    String extraKey = AppUtil.decryptRsa((Context) parent.activity,
                        "Yx7l3FohWJGA7/RDtZ2hTm31RiPUMecIDI0r/yFCBT+0JOHLrKWWhQsZo+goHyJQ0lprAQ5h88NttNDTNZQEEgwGZ8F+q6/E4lLoewVGsu3BgLkMGd5wTyDl8UEy3uWBZXOD0I/ubYgxw0+YolNY96f9ht94WwkaaB5fAbMJDDUIF2ESd6mOaAkXqpICI9CL8au9dhLqvQHgpzE0KKJvnCZRgzXR0EgwWM7ksOE0mFjQEkP9026wMyER+P8tNBmnTbk3Yw7KiglHIjK7hYwJt/jFeafkkgpgs9ZpbptjZJjLXhvjRFrlFeG8S3T9MuuHdDDkOgZCh8341ZFvQ+qjqQ==");
                    String path = intent.getStringExtra(extraKey);
                    SkeletonStorage store = SkeletonStorage.getInstance(
                        parent.activity);
                    // Write state is checked before writing; on failure the status is shown as an
                    // alert, success stays false and the activity is not restarted.
                    StorageStatus status = store.getWriteState();
                    if (status.isSuccessful()) {
                        store.writeText(path, content);
                        success = true;
                    } else {
                        AppUtil.showStatusAlert(parent.activity, status, null);
                        success = false;
                    }
                } else {
                    // save text
                    Uri uri = intent.getData();
                    String path = uri.getPath();
                    SkeletonStorage store = SkeletonStorage.getInstance(
                        parent.activity);
                    StorageStatus status = store.getWriteState();
                    if (status.isSuccessful()) {
                        // Only when canShare is set is a WrappedException from writeText caught
                        // and reported as error_nowriteall; otherwise it propagates.
                        if (parent.activity.canShare) {
                            try {
                                store.writeText(path, content);
                                success = true;
                            } catch (WrappedException w) {
                                AppUtil.showConfirmDialog(parent.activity,
                                        R.string.title_error,
                                        R.string.error_nowriteall, null);
                                success = false;
                            }
                        } else {
                            store.writeText(path, content);
                            success = true;
                        }
                    } else {
                        AppUtil.showStatusAlert(parent.activity, status, null);
                        success = false;
                    }
                }
                if (success) {
                    // Restart sequence: finish, then start the same intent, with
                    // overridePendingTransition(0, 0) after each step so neither the exit nor the
                    // entry animates; for type 0 the relaunched intent carries the newly added
                    // extra.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    parent.activity.finish();
                    parent.activity.overridePendingTransition(0, 0);
                    parent.activity.startActivity(intent);
                    parent.activity.overridePendingTransition(0, 0);
                }
            }
        }
        return true;
    }
}
