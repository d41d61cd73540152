package com.renrolin.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** What a user does on the main screen, as the tests of its jobs repeat it. */
final class Steps {

	private Steps() {
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app (Start.launch) and selects a tab. */
	static MainActivity onTab(int tab) throws Exception {
		MainActivity activity = Start.launch(new Intent(Intent.ACTION_MAIN)).get();
		activity.getTabHost().setCurrentTab(tab);
		idle();
		return activity;
	}

	/** The file under the library root on external storage. */
	static File library(String path) {
		return new File(Environment.getExternalStorageDirectory(), "RenroLin/" + path);
	}

	/** The row of a list with the tag its adapter gives it. */
	static View row(Activity activity, int listId, String tag) {
		View row = activity.findViewById(listId).findViewWithTag(tag);
		if (row == null) {
			throw new AssertionError("no row " + tag);
		}
		return row;
	}

	/** Long-presses a row and picks the context menu item with this id. */
	static void contextItem(Activity activity, View row, int itemId) {
		activity.openContextMenu(row);
		idle();
		AlertDialog menu = dialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + activity.getString(itemId));
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	static String text(AlertDialog dialog, int viewId) {
		return ((TextView) dialog.findViewById(viewId)).getText().toString();
	}

	/** Types into a field of the latest dialog and presses its positive button. */
	static void enter(int fieldId, String text) {
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(fieldId)).setText(text);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
