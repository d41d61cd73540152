/*
 * Robolectric test of MainActivity's exit question, reached once from the exit menu item and once
 * from the Back key. It always answers No, never Yes. The test checks that leaving the checkbox
 * clear keeps the confirm-on-exit preference on, while ticking it turns the preference off.
 */
package com.renrolin.android;

import static com.renrolin.android.Steps.dialog;
import static com.renrolin.android.Steps.idle;
import static com.renrolin.android.Steps.onTab;
import static com.renrolin.android.Steps.press;
import static com.renrolin.android.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.renrolin.android.storage.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The exit ends in System.exit, which would end the test's JVM: these tests stop at the step
 * before it (the exit question).
 */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

	@Test
	public void backOrTheExitItemAsksToExitAndTheQuestionCanBeTurnedOff() throws Exception {
		MainActivity activity = onTab(0);
		shadowOf((Activity) activity).clickMenuItem(R.string.label_mi_options_exit);
		idle();
		assertEquals(activity.getString(R.string.agreement_switch_t), text(dialog(), R.id.checkbox_dialog_label));
		// No with the box unticked keeps confirm-on-exit on, which is why Back below asks the
		// question again.
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(AppPreferences.getInstance(activity).isConfirmOnExit());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		AlertDialog question = dialog();
		assertTrue(question.isShowing());
		((CheckBox) question.findViewById(R.id.checkbox_dialog_checkbox)).setChecked(true);
		press(question, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(AppPreferences.getInstance(activity).isConfirmOnExit());
		assertFalse(activity.isFinishing());
	}
}
