/*
 * Handles, on the handler's thread, a what 0 message whose obj is an Object[] of a ScriptProgram,
 * an AttributeCollector and a force name. It closes the progress dialog. If the collected
 * attributes have secondary items, it shows an export error. Otherwise it labels each exported
 * folder, derives a file name from the title attribute or this handler's title, and opens
 * showChoiceDialog with the first folder preselected.
 */
package com.renrolin.android;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.renrolin.android.storage.LibraryFolder;
import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;
import com.renrolin.cdscript.AttributeCollector;
import com.renrolin.cdscript.ScriptProgram;
import com.renrolin.common.RegexEngine;
import com.renrolin.common.StringUtils;

final class ScriptResultHandler implements Handler.Callback {
    // Instance attributes.
    private final ProgressDialog dialog;
    private final String title;
    private final SkeletonStorage database;
    final MainActivity activity;

    // Constructors.
    ScriptResultHandler(final MainActivity activity, final ProgressDialog dialog, final SkeletonStorage database, final String title) {
        this.activity = activity;
        this.dialog = dialog;
        this.database = database;
        this.title = title;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        if (msg.what == 0) {
            final Object[] args = (Object[]) msg.obj;
            final ScriptProgram scriptProgram = (ScriptProgram) args[0];
            final AttributeCollector attributes = (AttributeCollector) args[1];
            final String forceName = (String) args[2];

            this.dialog.cancel();

            // Secondary items block the export and lead to the error dialog instead.
            if (!attributes.hasSecondaryItems()) {
                final LibraryFolder[] folders = this.database.listExported();
                final String[] choices = new String[folders.length];
                Object displayValue;

                for (int i = 0; i < folders.length; i++) {
                    displayValue = folders[i].getDisplayValue();

                    // A display value is either an Integer string resource id or an object shown
                    // as its String.valueOf text.
                    if (displayValue instanceof Integer) {
                        choices[i] = ViewFinder.getString2(activity, (Integer) displayValue);
                    } else {
                        choices[i] = String.valueOf(displayValue);
                    }
                }

                String attributeValue = attributes.getAttribute("title");
                String fileBaseName;

                // A missing or whitespace-only title attribute falls back to this handler's title,
                // trimmed.
                if (!StringUtils.isNotEmpty(attributeValue) || attributeValue.trim().length() == 0) {
                    attributeValue = null;
                }

                if (attributeValue == null) {
                    fileBaseName = this.title.trim();
                } else {
                    fileBaseName = attributeValue;
                }

                final RegexEngine regexEngine = RegexEngine.getInstance();
                // Each match of TITLE_SPACE_PATTERN becomes one space.
                final String strippedName = regexEngine.replaceAll(fileBaseName, AppConstants.TITLE_SPACE_PATTERN, " ");
                // Names over 36 characters keep their first 35 and gain an ellipsis, so a
                // 40-character name becomes 36 characters.
                String finalName = strippedName.length() > 36 ? strippedName.substring(0, 35) + '\u2026' : strippedName;

                // Replacements run only when a banned character is present. Each pair swaps its
                // first character for its second across the whole name.
                if (regexEngine.contains(finalName, AppConstants.INVALID_FILE_NAME_CHARS)) {
                    for (final char[] element : AppConstants.FILE_NAME_CHAR_REPLACEMENTS) {
                        finalName = finalName.replace(element[0], element[1]);
                    }
                }

                // Index 0 preselects the first exported folder, and the force name is passed
                // through untouched.
                this.activity.showChoiceDialog(folders, choices, 0, finalName, forceName);
            } else {
                AppUtil.showConfirmDialog(this.activity, R.string.title_export_content_has_error, R.string.msg_export_content_has_error, null);
            }
        }
        // Every message is reported as consumed, whatever its code.
        return true;
    }
}
