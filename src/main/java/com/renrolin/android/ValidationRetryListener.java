/*
 * Confirm handler for the invalid-name alert from ExportNameCallback. It closes the alert and
 * reopens the activity's choice dialog with the rejected name and the same folders, reserved
 * names, index and default name. The user can then correct the name rather than start again.
 */
package com.renrolin.android;

import android.content.DialogInterface;

import com.renrolin.android.storage.LibraryFolder;

/**
 * Listener to try again entering name.
 */
class ValidationRetryListener implements DialogInterface.OnClickListener {
    final ExportNameCallback parent;
    private final LibraryFolder[] choices;
    private final String[] reservedNames;
    private final int index;
    private final String name;
    private final String defaultName;

    ValidationRetryListener(ExportNameCallback parent, LibraryFolder[] choices, String[] reservedNames, int index, String name, String defaultName) {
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
