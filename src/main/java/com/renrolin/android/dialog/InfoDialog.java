/*
 * Builds the Info dialog from the info layout, with a close button plus browse and reload buttons
 * inside the layout. The browse button opens AppConstants.BROWSE_URL, and the reload button
 * cancels the dialog and starts the list retry dialog.
 */
package com.renrolin.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import com.renrolin.android.R;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

public class InfoDialog {
    public static AlertDialog create(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.menu_info);

        View layout = AppUtil.inflateLayout(activity, R.layout.info);

        Button btnBrowse = ViewFinder.findButton(layout, R.id.info_error_browse);
        Button btnReload = ViewFinder.findButton(layout, R.id.info_error_reload);

        builder.setView(layout);
        builder.setNegativeButton(R.string.info_close, new DismissClickListener());
        // Listeners are attached after create() because the reload handler needs the finished
        // dialog to cancel it.
        AlertDialog dialog = builder.create();

        btnBrowse.setOnClickListener(new OpenDefaultLinkListener(activity));
        btnReload.setOnClickListener(new DismissAndReloadListener(dialog, activity));

        return dialog;
    }
}
