package com.renrolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.renrolin.android.storage.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The note tab of the main screen: process, clear, samples and the welcome section. */
@RunWith(RobolectricTestRunner.class)
public class NoteTabTest {

	private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN);

	/** Types text into the editor and presses a button of the tab. */
	private static void press(MainActivity main, String text, int button) {
		((EditText) main.findViewById(R.id.editor)).setText(text);
		main.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last dialog shown; its title must be the given string. */
	static AlertDialog dialog(Activity activity, int title) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(title), shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void processOpensTheScreenTheInputIsClassifiedFor() throws Exception {
		MainActivity main = Start.launch(LAUNCH).get();
		String[][] cases = {{"2*(3+4)", "CcltActivity"}, {"x + 1", "AnlzActivity"}, {"area = w * h;", "AnlzActivity"},
				{"interest", "SearchActivity"}, {"sqrt", "SearchActivity"}};
		for (String[] c : cases) {
			press(main, c[0], R.id.saveBtn);
			Intent started = shadowOf((Activity) main).getNextStartedActivity();
			assertEquals(c[0], "com.renrolin.android." + c[1], started.getComponent().getClassName());
			assertEquals(c[0].trim(), started.getStringExtra("content"));
		}
		press(main, "  ", R.id.saveBtn);
		assertNull(shadowOf((Activity) main).getNextStartedActivity());
		assertEquals(main.getString(R.string.inputEmptyText), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearEmptiesTheEditorAfterItsConfirm() throws Exception {
		MainActivity main = Start.launch(LAUNCH).get();
		EditText editor = main.findViewById(R.id.editor);
		press(main, "1+2", R.id.execBtn);
		AlertDialog confirm = dialog(main, R.string.title_confirm_clear_content);
		click(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1+2", editor.getText().toString());
		press(main, "1+2", R.id.execBtn);
		click(dialog(main, R.string.title_confirm_clear_content), DialogInterface.BUTTON_POSITIVE);
		assertEquals("", editor.getText().toString());
	}

	@Test
	public void samplesPutTheChosenTemplateIntoTheEditor() throws Exception {
		MainActivity main = Start.launch(LAUNCH).get();
		EditText editor = main.findViewById(R.id.editor);
		String[] texts = main.getResources().getStringArray(R.array.templatesTexts);
		press(main, "", R.id.operatorsBtn);
		shadowOf(dialog(main, R.string.title_choose_sample)).clickOnItem(2);
		assertEquals(texts[2], editor.getText().toString());
		assertEquals(main.getString(R.string.insertNotification), ShadowToast.getTextOfLatestToast());

		press(main, "7*6", R.id.operatorsBtn);
		click(dialog(main, R.string.title_confirm_show_sample), DialogInterface.BUTTON_POSITIVE);
		shadowOf(dialog(main, R.string.title_choose_sample)).clickOnItem(0);
		assertEquals(texts[0], editor.getText().toString());
	}

	@Test
	public void welcomeSectionFollowsItsSetting() throws Exception {
		MainActivity main = Start.launch(LAUNCH).get();
		assertTrue(main.findViewById(R.id.welcomeLayout).isShown());
		shadowOf((Activity) main).clickMenuItem(R.string.label_mi_options_main_hide_welcome);
		assertFalse(main.findViewById(R.id.welcomeLayout).isShown());
		assertFalse(AppPreferences.getInstance(main).isShowWelcome());
		main = Start.launch(LAUNCH).get();
		assertFalse(main.findViewById(R.id.welcomeLayout).isShown());
		shadowOf((Activity) main).clickMenuItem(R.string.label_mi_options_main_show_welcome);
		assertTrue(main.findViewById(R.id.welcomeLayout).isShown());
	}
}
