/*
 * Dialog button handler that closes its dialog and then shows the category choice again through
 * AppUtil.showCategoryChoice2. It passes back the folders, folder names, selected index, name and
 * content captured at construction. Because these fields are final, the choice is reopened with
 * exactly the values the listener was built with.
 */
package com.renrolin.android.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.renrolin.android.storage.LibraryFolder;

class ChoiceClickListener implements DialogInterface.OnClickListener {

    final AnalysisSaveListener saveListener;

    private final Activity activity;

    private final LibraryFolder[] folders;

    private final String[] folderNames;

    private final int selectedIndex;
    private final String name;

    private final String content;

    ChoiceClickListener(AnalysisSaveListener saveListener, Activity activity, LibraryFolder[] folders, String[] folderNames, int selectedIndex, String name, String content) {
        this.saveListener = saveListener;
        this.activity = activity;
        this.folders = folders;
        this.folderNames = folderNames;
        this.selectedIndex = selectedIndex;
        this.name = name;
        this.content = content;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling first closes this dialog before the category choice is shown again.
        dialog.cancel();
        AppUtil.showCategoryChoice2(this.activity, this.folders, this.folderNames, this.selectedIndex, this.name, this.content);
    }
}
