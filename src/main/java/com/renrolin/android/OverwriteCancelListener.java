/*
 * Handles the no answer to ExportNameCallback's overwrite question. It closes the dialog and
 * reopens the activity's choice dialog with the same folders, reserved names, selected index,
 * typed name and default name. The user can then pick another name or folder instead of replacing
 * the existing entry.
 */
package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.storage.LibraryFolder;

/**
 * Listener invoked when user cancels overwrite operation.
 */
class OverwriteCancelListener implements DialogInterface.OnClickListener {
    final ExportNameCallback parent;
    private final LibraryFolder[] choices;
    private final String[] reservedNames;
    private final int index;
    private final String name;
    private final String defaultName;

    OverwriteCancelListener(ExportNameCallback parent, LibraryFolder[] choices, String[] reservedNames, int index, String name, String defaultName) {
        this.parent = parent;
        this.choices = choices;
        this.reservedNames = reservedNames;
        this.index = index;
        this.name = name;
        this.defaultName = defaultName;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        parent.activity.showChoiceDialog(choices, reservedNames, index, name, defaultName);
    }
}
