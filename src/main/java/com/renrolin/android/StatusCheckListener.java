/*
 * On click, copies its message to the clipboard and confirms with a toast, but only when
 * FavoriteResolver's current FavoriteMeta has level 2. With no current meta, or with level 0 or 1,
 * it shows the default alert instead.
 */
package com.renrolin.android;

import android.view.View;

import com.renrolin.android.error.AppException;
import com.renrolin.android.storage.FavoriteMeta;
import com.renrolin.android.storage.FavoriteResolver;
import com.renrolin.android.util.AppUtil;

class StatusCheckListener implements View.OnClickListener {

    final CcltActivity activity;

    private final String message;

    StatusCheckListener(CcltActivity _activity, String _message) {
        this.activity = _activity;
        this.message = _message;
    }

    @Override
    public void onClick(View v) {
        FavoriteResolver resolver = FavoriteResolver.getInstance(activity);
        FavoriteMeta fm = resolver.getCurrent();

        boolean arh = false;
        if (fm != null) {
            if (!(fm.getLevel() == 0 || fm.getLevel() == 1)) {
                if (fm.getLevel() == 2) {
                    arh = true;
                } else {
                    // Any level other than 0, 1 or 2 throws AppException out of the click handler.
                    throw new AppException();
                }//end if
            }//end if
        }//end if

        if (!arh) {
            AppUtil.showDefaultAlert(activity);
        } else {
            AppUtil.copyToClipboard(activity, this.message);
            AppUtil.toastResource(activity, R.string.copyClipboard);
        }//end if/else
    }
}
