/*
 * Builds the About dialog: version text, a backend label and optional extra text from the current
 * FavoriteMeta, a project link, and three action buttons. The favorite level is tested twice in
 * parallel, once for the label and once for the browse target. Levels 0 and 1 behave alike, level
 * 2 hides the custom-backend section, and any other level throws AppException. Button listeners
 * are attached only after builder.create() because two of them cancel the finished dialog.
 */
package com.renrolin.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.renrolin.android.R;
import com.renrolin.android.error.AppException;
import com.renrolin.android.storage.FavoriteMeta;
import com.renrolin.android.storage.FavoriteResolver;
import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;
import com.renrolin.common.StringUtils;

public class AboutDialog {
    public static AlertDialog create(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.menu_about);

        View layout = AppUtil.inflateLayout(activity, R.layout.about);

        String projectUrl = ViewFinder.getString2(activity, R.string.about_link_project);
        ViewFinder.findImageView(layout, R.id.about_top_image).setOnClickListener(new LaunchUrlListener(activity, projectUrl));

        TextView viewVersion = ViewFinder.findTextView(layout, R.id.about_version);
        String version = AppUtil.getAppVersion(activity);
        // Falls back to the literal x.x.x when AppUtil.getAppVersion returns null, so the format
        // call always gets an argument.
        if (version == null) {
            version = "x.x.x";
        }
        String versionText = String.format(ViewFinder.getString2(activity, R.string.about_version),
                version);
        viewVersion.setText(versionText);

        TextView viewBuild = ViewFinder.findTextView(layout, R.id.about_apk_build);
        FavoriteResolver fResolver = FavoriteResolver.getInstance(activity);
        FavoriteMeta fMeta = fResolver.getCurrent();
        int favoriteBuildResId;
        // A null FavoriteMeta counts as level 0, and level 1 picks the same generic label, so only
        // level 2 shows the custom one.
        if (fMeta == null || fMeta.getLevel() == 0) {
            favoriteBuildResId = R.string.backend_generic;
        } else if (fMeta.getLevel() == 1) {
            favoriteBuildResId = R.string.backend_generic;
        } else if (fMeta.getLevel() == 2) {
            favoriteBuildResId = R.string.backend_custom;
        } else {
            throw new AppException();
        }
        viewBuild.setText(favoriteBuildResId);

        TextView viewFavorite = ViewFinder.findTextView(layout, R.id.about_favorite);
        // fMeta may be null here, so the extra text is read only when it exists; a null or empty
        // extra hides the favorite view through AppUtil.hideGone.
        String favorite = fMeta != null ? fMeta.getExtra() : null;
        if (StringUtils.isNotEmpty(favorite)) {
            viewFavorite.setText(favorite);
        } else {
            AppUtil.hideGone(viewFavorite);
        }

        final Button btnCheck = ViewFinder.findButton(layout, R.id.about_check);
        final Button btnBrowse = ViewFinder.findButton(layout, R.id.about_browse);
        final Button btnReload = ViewFinder.findButton(layout, R.id.about_reload);
        // browseUrl stays null for level 2, and that null later decides whether the browse and
        // reload buttons get listeners at all.
        String browseUrl = null;
        if (fMeta == null || fMeta.getLevel() == 0) {
            btnBrowse.setText(R.string.about_link_data);
            browseUrl = AppConstants.BROWSE_URL;
        } else if (fMeta.getLevel() == 1) {
            btnBrowse.setText(R.string.about_link_data);
            browseUrl = AppConstants.BROWSE_URL;
        } else if (fMeta.getLevel() == 2) {
            AppUtil.hideChildView(layout, R.id.about_custom_backend);
        } else {
            throw new AppException();
        }

        TextView viewFollow = ViewFinder.findTextView(layout, R.id.about_follow);
        // Wraps the project URL in an HTML anchor; Html.fromHtml turns it into a link span and
        // LinkMovementMethod makes that span respond to taps.
        String follow = "<a href=\"" + projectUrl + "\">" + ViewFinder.getString2(activity, R.string.about_link_project_text) + "</a>";
        viewFollow.setText(Html.fromHtml(follow));
        viewFollow.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(layout);
        builder.setPositiveButton(R.string.close, new CancelClickListener());
        AlertDialog dialog = builder.create();

        // The check button is wired for every level, while browse and reload get listeners only
        // when a browse URL was chosen above.
        btnCheck.setOnClickListener(new DismissAndNavigateListener(dialog, activity));
        if (browseUrl != null) {
            btnBrowse.setOnClickListener(new OpenUrlListener(activity, browseUrl));
            btnReload.setOnClickListener(new DismissAndRefreshListener(dialog, activity));
        }

        return dialog;
    }
}
