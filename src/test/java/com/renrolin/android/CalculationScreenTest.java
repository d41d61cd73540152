/*
 * Robolectric tests of CcltActivity opened on a .nkc file through a VIEW intent. open writes the
 * file under external storage and checks that the package manager resolves the intent to the
 * requested screen. It then builds the activity, and waitFor pumps the main looper until either
 * the result layout or the error layout shows. The tests cover the formatted result, the error
 * text, the save picker with its name checks and overwrite question, and each options-menu item.
 */
package com.renrolin.android;

import static com.renrolin.android.NoteTabTest.click;
import static com.renrolin.android.NoteTabTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrolin.android.storage.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The calculation screen opened on a .nkc file by a VIEW intent, as the manifest lets Android do. */
@RunWith(RobolectricTestRunner.class)
public class CalculationScreenTest {

	/** Runs the main looper while worker threads answer, until done holds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of a 10 ms sleep plus 50 ms of looper time, about 2 s of real time;
		// the sleep gives worker threads time to post back to the main looper.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}

	/** Writes path (under external storage) and opens it as the launcher opens a file: a VIEW intent with its URI. */
	static <T extends Activity> T open(Class<T> screen, String path, String content) throws Exception {
		// The main screen is launched first, so the app's start-up work has run before the
		// calculation screen opens.
		Start.launch(new Intent(Intent.ACTION_MAIN));
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// Creates the folder part of the path, for example Download for Download/big.nkc; the
		// result is ignored, so a folder that already exists is fine.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
		// Fails unless the manifest routes a VIEW of this file URI to the requested class, so the
		// test opens the same screen Android itself would pick.
		assertEquals(screen.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(view, 0).activityInfo.name);
		// setup() drives create, start and resume, so the screen starts evaluating the file at
		// once.
		return Robolectric.buildActivity(screen, view).setup().get();
	}

	private static CcltActivity openCalculation(String path, String content) throws Exception {
		CcltActivity screen = open(CcltActivity.class, path, content);
		// Either layout ends the wait: statusLayout appears for a result and errorLayout for a
		// failed evaluation.
		waitFor(() -> shown(screen, R.id.statusLayout) || shown(screen, R.id.errorLayout));
		return screen;
	}

	/** Whether the view is on the screen now (the result layout replaces the waiting one). */
	static boolean shown(Activity screen, int id) {
		// isShown also requires every ancestor to be visible, so a view inside a hidden layout
		// counts as not shown.
		return screen.findViewById(id) != null && screen.findViewById(id).isShown();
	}

	/** The options menu as the screen makes and prepares it. */
	static RoboMenu menu(Activity screen) {
		RoboMenu menu = new RoboMenu(screen);
		// Both callbacks are called by hand, so items that onPrepareOptionsMenu hides or shows
		// have their final visibility.
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		return menu;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void evaluatesTheFileAndShowsInputAndFormattedResult() throws Exception {
		CcltActivity screen = openCalculation("Download/big.nkc", "(1+2)*1e25");
		assertEquals("(1+2)*1e25", text(screen, R.id.textViewTitle));
		// (1+2)*1e25 equals 3 times 10 to the 25th; the expected string has 25 directly after 10
		// because toString keeps only the plain characters.
		assertEquals("3 \u00d7 1025", text(screen, R.id.textViewText));
		assertFalse(screen.findViewById(R.id.errorLayout).isShown());
		assertTrue(shown(screen, R.id.buttonDoNothing));
	}

	/** A file already in the library is not offered for saving again. */
	@Test
	public void aFileOfTheLibraryOffersNoSave() throws Exception {
		// The path lies in the library's calculations folder, so the screen treats the file as
		// already saved.
		CcltActivity screen = openCalculation("RenroLin/_calculations/kept.nkc", "1+1");
		assertFalse(shown(screen, R.id.buttonDoNothing));
		assertFalse(menu(screen).findItem(R.id.ccltMenuSaveCalc).isVisible());
	}

	@Test
	public void badFormulaShowsTheErrorText() throws Exception {
		CcltActivity screen = openCalculation("Download/bad.nkc", "2*(3+");
		assertEquals(screen.getString(R.string.ccltErrors), text(screen, R.id.textViewText));
		assertTrue(screen.findViewById(R.id.errorLayout).isShown());
		// Only the start of the error text is compared, so anything the screen appends after the
		// first message does not matter.
		assertTrue(text(screen, R.id.textViewError).startsWith("FE20015: \"(\" without \")\""));
		assertFalse(screen.findViewById(R.id.statusLayout).isShown());
	}

	/** Presses the screen's save button; the folder-and-name picker opens on the given folder. */
	static AlertDialog picker(Activity screen, int saveButton, int folder) {
		screen.findViewById(saveButton).performClick();
		// The picker is found by its positive button text, and its spinner must already have the
		// expected folder selected.
		AlertDialog picker = dialog(screen, R.string.ok_2);
		assertEquals(screen.getString(folder), ((Spinner) picker.findViewById(R.id.input_custom_spinner)).getSelectedItem());
		return picker;
	}

	/** Types a name into the folder-and-name picker and presses its Save button. */
	static void saveAs(AlertDialog picker, String name) {
		((EditText) picker.findViewById(R.id.input_field)).setText(name);
		click(picker, DialogInterface.BUTTON_POSITIVE);
	}

	/** The folder-and-name picker offers the calculation folders; names are checked; an existing name asks first. */
	@Test
	public void saveStoresTheCalculationInTheChosenFolder() throws Exception {
		CcltActivity screen = openCalculation("Download/sum.nkc", "1+2");
		File saved = new File(Environment.getExternalStorageDirectory(), "RenroLin/_calculations/total.nkc");
		// An existing file with different content, so saving under this name must ask first, and
		// the final read shows whether the text was replaced.
		Files.write(saved.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		AlertDialog picker = picker(screen, R.id.buttonDoNothing, R.string.label_archives_group_calculations);
		// The name field starts with the opened file's base name: sum from sum.nkc.
		assertEquals("sum", ((EditText) picker.findViewById(R.id.input_field)).getText().toString());
		// A name containing a slash is refused; pressing the invalid-name dialog's button brings
		// the picker back for a new name.
		saveAs(picker, "a/b");
		click(dialog(screen, R.string.title_save_name_invalid), DialogInterface.BUTTON_POSITIVE);
		saveAs(dialog(screen, R.string.ok_2), "total");
		// Confirming the overwrite replaces old with the formula 1+2 and shows the saved toast.
		click(dialog(screen, R.string.title_confirm_save_overwrite), DialogInterface.BUTTON_POSITIVE);
		assertEquals("1+2", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
		assertEquals(screen.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void optionsMenuItemsDoWhatTheirCodeDoes() throws Exception {
		CcltActivity screen = openCalculation("Download/menu.nkc", "6*7");
		RoboMenu menu = menu(screen);
		assertTrue(menu.findItem(R.id.ccltMenuSaveCalc).isVisible());
		// Reload is hidden for a freshly opened file, but clickMenuItem below still runs its
		// handler.
		assertFalse(menu.findItem(R.id.ccltMenuReloadInput).isVisible());

		// Changing the file on disk makes the reload observable: the wait passes only when the
		// status shows 48, the value of 6*8.
		Files.write(new File(Environment.getExternalStorageDirectory(), "Download/menu.nkc").toPath(), "6*8".getBytes(StandardCharsets.UTF_8));
		shadowOf(screen).clickMenuItem(R.id.ccltMenuReloadInput);
		waitFor(() -> shown(screen, R.id.statusLayout) && text(screen, R.id.textViewText).equals("48"));

		// A stored last calculator text makes rename ask first (mainSaveError1); confirming starts
		// MainActivity with type 2 and the file's current content, 6*8.
		AppPreferences.getInstance(screen).setLastCalculatorText("1+1");
		shadowOf(screen).clickMenuItem(R.id.ccltMenuRenameCalc);
		click(dialog(screen, R.string.mainSaveError1), DialogInterface.BUTTON_POSITIVE);
		Intent main = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(2, main.getIntExtra("MAIN_EXTRA_TYPE", -1));
		assertEquals("6*8", main.getStringExtra("content"));

		// getNextStartedActivity removes the intent it returns, so each check sees only the
		// activity started by the item just clicked.
		shadowOf(screen).clickMenuItem(R.id.ccltMenuPreferences);
		assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		shadowOf(screen).clickMenuItem(R.id.ccltMenuHelp);
		assertEquals(HtmActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		shadowOf(screen).clickMenuItem(R.id.ccltMenuAbout);
		dialog(screen, R.string.menu_about);
		// Exit asks first; its "Yes" ends the process (System.exit), so the test stops at the question.
		shadowOf(screen).clickMenuItem(R.id.ccltMenuExit);
		dialog(screen, R.string.license_agreement_d);
	}
}
