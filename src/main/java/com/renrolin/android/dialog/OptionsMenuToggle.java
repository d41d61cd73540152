/*
 * Manages an on-screen toggle that opens and closes the options menu. On phones the toggle
 * container is hidden; on tablets the toggle either gets a MenuToggleListener or is hidden through
 * AppUtil.hideViewInvisibleView. requestWindowFeatureIfSupported removes the title bar except on
 * API 11 to 13 and returns false exactly when it keeps it, and the two setters keep the toggle's
 * checked state in step with the menu.
 */
package com.renrolin.android.dialog;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ToggleButton;
import com.renrolin.android.R;
import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

public class OptionsMenuToggle {
	public static void setupToggle(Activity activity, boolean tablet) {
		updateToggle(activity, tablet, true);
	}

	public static void updateToggle(Activity activity, boolean tablet, boolean showButton) {
		if (!tablet) {
			LinearLayout layout = ViewFinder.findLinearLayout(activity,
					R.id.options_menu_toggle_container);
			// A missing container or toggle is skipped, so these methods can run on layouts
			// without the toggle.
			if (layout != null) {
				AppUtil.hideGone(layout);
			}
		} else {
			ToggleButton toggle = ViewFinder.findToggleButton(activity,
					R.id.options_menu_toggle_button);
			if (toggle != null) {
				if (showButton) {
					toggle.setOnClickListener(new MenuToggleListener(toggle, activity));
				} else {
					AppUtil.hideViewInvisibleView(toggle);
				}
			}
		}
	}

	public static boolean requestWindowFeatureIfSupported(Activity activity) {
		boolean showButton = true;
		if (AppConstants.SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB && AppConstants.SDK_VERSION <= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// API levels 11 to 13 keep the title bar
			showButton = false;
		} else {
			// requestWindowFeature must run before the activity sets its content view, so this
			// method has to be called early in activity setup.
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		return showButton;
	}

	public static void setToggleChecked(Activity activity) {
		ToggleButton toggle = ViewFinder.findToggleButton(activity, R.id.options_menu_toggle_button);
		if (toggle != null) {
			toggle.setChecked(true);
		}
	}

	public static void setToggleUnchecked(Activity activity) {
		ToggleButton toggle = ViewFinder.findToggleButton(activity, R.id.options_menu_toggle_button);
		if (toggle != null) {
			toggle.setChecked(false);
		}
	}
}
