/*
 * Click handler that keeps the options menu in step with a ToggleButton, which flips its checked
 * state before click listeners run: checked opens the menu, unchecked closes it.
 */
package com.renrolin.android.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ToggleButton;

class MenuToggleListener implements View.OnClickListener { //NO_UCD
	private final ToggleButton toggle;
	private final Activity activity;

	MenuToggleListener(ToggleButton toggle, Activity activity) {
		this.toggle = toggle;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (toggle.isChecked()) {
			activity.openOptionsMenu();
		} else {
			activity.closeOptionsMenu();
		}
	}
}
