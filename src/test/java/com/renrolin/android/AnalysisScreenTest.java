/*
 * Opens analysis scripts in AnlzActivity under Robolectric and works the generated form as a user
 * would: typing into fields, using the date and time pickers and the Mode list, pressing
 * calculate, and reading the result table and the HTML views. Helpers find an input row by its
 * label in the layout2 table and a result row in results2, and wait for the calculate button to be
 * enabled again before reading results. Scripts come either from the TRIP text or from the
 * StubServer catalogue, so fetched values and server-computed outputs need that server at the
 * address in the renrolin.server property. open, waitFor, shown, picker and saveAs come from
 * CalculationScreenTest, and click and dialog come from NoteTabTest.
 */
package com.renrolin.android;

import static com.renrolin.android.CalculationScreenTest.open;
import static com.renrolin.android.CalculationScreenTest.picker;
import static com.renrolin.android.CalculationScreenTest.saveAs;
import static com.renrolin.android.CalculationScreenTest.shown;
import static com.renrolin.android.CalculationScreenTest.waitFor;
import static com.renrolin.android.NoteTabTest.click;
import static com.renrolin.android.NoteTabTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.renrolin.android.storage.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The analysis screen opened on a .nka file by a VIEW intent: the form, the run and the save. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisScreenTest {

	/**
	 * Covers every field kind: text (who), numbers (dist, speed), a list (mode), Date, Time and
	 * DateTime. It also has a validate rule, an action that shows or hides speed by mode, and two
	 * summary texts. Dates are milliseconds, so arrive adds hours * 3600000 to day + start. With
	 * the defaults and a bike, hours = 10 / 20 = 0.5, and walking gives 10 / 5 = 2.
	 */
	static final String TRIP = "option { title: \"Trip\"; comment: \"When you arrive, on foot or by bike.\" }\n"
			+ "input { who: \"Traveller\"; dist: \"Distance (km)\"; mode: \"Mode\"; speed: \"Bike speed (km/h)\"; day: \"Day\"; start: \"Start\"; booked: \"Booked for\" }\n"
			+ "view { who: String; mode: \"Walk\", \"Bike\"; day: Date; start: Time; booked: DateTime; ticket: String; arrive: DateTime; late: \"In time\", \"Late\" }\n"
			+ "default { dist: 10; mode: 1; speed: 20 }\n"
			+ "validate { alert: [dist <= 0, \"The distance must be positive\"] }\n"
			+ "action { mode: [0, \"hide(speed)\"] [1, \"show(speed)\"] }\n"
			+ "output { ticket: \"Ticket\"; hours: \"Hours\"; arrive: \"Arrives\"; late: \"Booking\" }\n"
			+ "summary { text: [late == 1, \"You will be late.\"] [late == 0, \"You will be in time.\"] }\n"
			+ "ticket = who;\n"
			+ "if (mode == 0) hours = dist / 5; else hours = dist / speed;\n"
			+ "arrive = day + start + hours * 3600000;\n"
			+ "if (arrive > booked) late = 1; else late = 0;\n";

	/** Opens the script and waits for its form (and for the values its fields fetch). */
	private static AnlzActivity openAnalysis(String path, String script) throws Exception {
		AnlzActivity screen = open(AnlzActivity.class, path, script);
		waitFor(() -> shown(screen, R.id.calculate_ctnr) && screen.findViewById(R.id.calculate).isEnabled());
		return screen;
	}

	/** A catalogue script of the server stand-in, pointed at the running stand-in. */
	private static String catalogue(String name) throws Exception {
		try (InputStream in = StubServer.class.getResourceAsStream("/catalogue/" + name)) {
			// The resource is read whole as UTF-8, and every {server} mark becomes the server's
			// address. The try block closes the stream, and a missing resource leaves in null, so
			// the read fails with a NullPointerException.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", System.getProperty("renrolin.server"));
		}
	}

	/** The input row whose label is the given text: {label, control, hint}. */
	private static ViewGroup row(AnlzActivity screen, String label) {
		TableLayout rows = screen.findViewById(R.id.layout2);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			// The first row whose label matches exactly wins. No match fails the test with the
			// label as the message.
			if (((TextView) row.getChildAt(0)).getText().toString().equals(label)) {
				return row;
			}
		}
		throw new AssertionError(label);
	}

	/** The row's text field (inside its layout when the row has a pick button). */
	private static EditText field(AnlzActivity screen, String label) {
		View control = row(screen, label).getChildAt(1);
		// A date, time or date-time row holds a layout of a text field and a pick button, so the
		// field is child 0 and pick presses child 1.
		return (EditText) (control instanceof EditText ? control : ((ViewGroup) control).getChildAt(0));
	}

	private static Spinner list(AnlzActivity screen, String label) {
		return (Spinner) row(screen, label).getChildAt(1);
	}

	/** Presses the pick button of a date, time or date-time row. */
	private static void pick(AnlzActivity screen, String label) {
		((ViewGroup) row(screen, label).getChildAt(1)).getChildAt(1).performClick();
	}

	private static void pickDate(int year, int month, int day) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0 here, so pickDate(2024, 2, 5) picks 5 March 2024.
		picker.updateDate(year, month, day);
		click(picker, DialogInterface.BUTTON_POSITIVE);
	}

	private static void pickTime(int hour, int minute) {
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		click(picker, DialogInterface.BUTTON_POSITIVE);
	}

	/** Presses "calculate" and waits for the results (or a dialog). */
	private static void calculate(AnlzActivity screen) throws Exception {
		screen.findViewById(R.id.calculate).performClick();
		waitFor(() -> screen.findViewById(R.id.calculate).isEnabled());
	}

	/** The formatted value shown for an output, by its label. */
	private static String result(AnlzActivity screen, String label) {
		TableLayout rows = screen.findViewById(R.id.results2);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			// Hidden result rows are skipped, so an output hidden after a change fails the lookup
			// instead of returning a stale value.
			if (row.isShown() && ((TextView) row.getChildAt(0)).getText().toString().equals(label)) {
				return ((TextView) row.getChildAt(1)).getText().toString();
			}
		}
		throw new AssertionError(label);
	}

	private static String html(AnlzActivity screen, int webView) {
		// Returns the HTML last passed to the WebView through loadDataWithBaseURL.
		return shadowOf((WebView) screen.findViewById(webView)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void showsTheFormWithOneRowPerFieldTypeAndItsDefaults() throws Exception {
		AnlzActivity screen = openAnalysis("Download/trip.nka", TRIP);
		assertEquals("Trip", ((TextView) screen.findViewById(R.id.input_name)).getText().toString());
		assertTrue(html(screen, R.id.title).contains("When you arrive, on foot or by bike."));
		// Date and time fields start at 0 ms, which prints as 1970-01-01 and 00:00:00. The first
		// element of each pair serves as the assertion message.
		String[][] texts = {{"Traveller", ""}, {"Distance (km)", "10"}, {"Bike speed (km/h)", "20"}, {"Day", "1970-01-01"},
				{"Start", "00:00:00"}, {"Booked for", "1970-01-01 00:00:00"}};
		for (String[] text : texts) {
			assertEquals(text[0], text[1], field(screen, text[0]).getText().toString());
		}
		for (String picked : new String[] {"Day", "Start", "Booked for"}) {
			// Each date or time row shows its pick button beside the field.
			assertEquals(screen.getString(R.string.i_pick), ((TextView) ((ViewGroup) row(screen, picked).getChildAt(1)).getChildAt(1)).getText());
		}
		// Default mode 1 selects the second list item, Bike.
		assertEquals("Bike", list(screen, "Mode").getSelectedItem());
		assertEquals(2, list(screen, "Mode").getCount());
		assertFalse(screen.findViewById(R.id.text).isShown());
	}

	@Test
	public void calculateValidatesRunsTheScriptAndShowsTheOutputs() throws Exception {
		AnlzActivity screen = openAnalysis("Download/trip.nka", TRIP);
		field(screen, "Traveller").setText("Ann");
		pick(screen, "Day");
		pickDate(2024, 2, 5);
		pick(screen, "Start");
		pickTime(8, 0);
		// A DateTime row opens the date picker and then the time picker, hence the two picks in a
		// row.
		pick(screen, "Booked for");
		pickDate(2024, 2, 5);
		pickTime(9, 0);
		assertEquals("2024-03-05 09:00:00", field(screen, "Booked for").getText().toString());
		// Trace: 5 March plus 08:00 plus 0.5 h gives 08:30, which is before the 09:00 booking, so
		// late = 0 and the list text In time shows.
		calculate(screen);
		// Ticket copies who, but it is shown as a HASH mark of eight hex digits, and only that
		// shape is checked.
		assertTrue(result(screen, "Ticket").matches("\\[HASH:[0-9A-F]{8}\\]"));
		assertEquals("0.5", result(screen, "Hours"));
		assertEquals("2024-03-05 08:30:00", result(screen, "Arrives"));
		assertEquals("In time", result(screen, "Booking"));
		assertTrue(html(screen, R.id.results3).contains("You will be in time."));

		// Walking hides the bike's speed, which then takes no part.
		list(screen, "Mode").setSelection(0);
		// The action hides the speed row, and changing an input also hides the earlier results.
		waitFor(() -> !row(screen, "Bike speed (km/h)").isShown());
		assertFalse(screen.findViewById(R.id.results).isShown());
		calculate(screen);
		// Walking gives hours = 10 / 5 = 2, so arrival is 10:00, after the 09:00 booking, and late
		// = 1.
		assertEquals("2", result(screen, "Hours"));
		assertEquals("Late", result(screen, "Booking"));

		field(screen, "Distance (km)").setText("-1");
		// Editing a field hides the results at once.
		assertFalse(screen.findViewById(R.id.results).isShown());
		// The rule dist <= 0 holds for -1, so the run stops and its message appears in the run
		// error dialog.
		screen.findViewById(R.id.calculate).performClick();
		AlertDialog error = dialog(screen, R.string.runError_title);
		assertEquals("The distance must be positive", shadowOf(error).getMessage().toString());
		click(error, DialogInterface.BUTTON_POSITIVE);

		screen.findViewById(R.id.reset).performClick();
		// Reset restores the defaults, including mode 1, whose action shows the speed row again,
		// so the wait covers both changes.
		waitFor(() -> "Bike".equals(list(screen, "Mode").getSelectedItem()) && row(screen, "Bike speed (km/h)").isShown());
		assertEquals("10", field(screen, "Distance (km)").getText().toString());
		assertEquals("", field(screen, "Traveller").getText().toString());
	}

	/** The region list and the region's rate come from the server stand-in; another region fetches its rate. */
	@Test
	public void fieldsTheScriptFetchesAreFilledFromTheServer() throws Exception {
		AnlzActivity screen = openAnalysis("Download/sales-tax.nka", catalogue("sales-tax.nka"));
		// No warning bar shows, because the fetches from the server succeeded.
		assertFalse(screen.findViewById(R.id.warningWrapper).isShown());
		Spinner region = list(screen, "Region");
		assertEquals(4, region.getCount());
		assertEquals("North", region.getSelectedItem());
		assertEquals("5", field(screen, "Tax rate (%)").getText().toString());
		region.setSelection(1);
		// Choosing another region fetches its rate again, so the wait polls until 7.5 arrives.
		waitFor(() -> field(screen, "Tax rate (%)").getText().toString().equals("7.5"));
		field(screen, "Amount").setText("200");
		calculate(screen);
		// 15 is 7.5 % of 200, and 215 is their sum.
		assertEquals("15", result(screen, "Tax"));
		assertEquals("215", result(screen, "Total"));
	}

	@Test
	public void postModelGetsItsOutputsFromTheServer() throws Exception {
		AnlzActivity screen = openAnalysis("Download/remote-sum.nka", catalogue("remote-sum.nka"));
		String[][] inputs = {{"First", "2"}, {"Second", "3"}, {"Third", "4"}};
		for (String[] input : inputs) {
			field(screen, input[0]).setText(input[1]);
		}
		calculate(screen);
		// The server returns 2 + 3 + 4 = 9 and 2 * 3 * 4 = 24, and the summary text is filled with
		// the same numbers.
		assertEquals("9", result(screen, "Sum"));
		assertEquals("24", result(screen, "Product"));
		assertTrue(html(screen, R.id.results3).contains("3 inputs: sum 9, product 24"));
	}

	/** A script whose model the server retired is offered its update, which replaces the file and reopens it. */
	@Test
	public void outdatedScriptIsUpdatedFromTheServer() throws Exception {
		String current = catalogue("remote-sum.nka");
		// The opened copy points at the retired /model/sum-v1, while current keeps the catalogue
		// text that the update must write.
		AnlzActivity screen = openAnalysis("Download/old-sum.nka", current.replace("/model/sum", "/model/sum-v1"));
		field(screen, "First").setText("2");
		screen.findViewById(R.id.calculate).performClick();
		// ProgressDialog is an AlertDialog too, so the second test skips the progress dialog shown
		// during the request.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog question = dialog(screen, R.string.evalError_fieldTitle);
		assertEquals("This model is retired: update the script.", shadowOf(question).getMessage().toString());
		click(question, DialogInterface.BUTTON_POSITIVE);
		// Accepting the update closes this screen. The file then holds the current catalogue text,
		// and the next activity is started on that same file.
		waitFor(() -> screen.isFinishing());
		File file = new File(Environment.getExternalStorageDirectory(), "Download/old-sum.nka");
		assertEquals(current, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertEquals(Uri.fromFile(file), shadowOf((Activity) screen).getNextStartedActivity().getData());
	}

	/** The picker offers the analysis folders and the file's name; an existing analysis is replaced after a question. */
	@Test
	public void saveStoresTheScriptAsAnAnalysisInTheChosenFolder() throws Exception {
		AnlzActivity screen = openAnalysis("Download/trip.nka", TRIP);
		File saved = new File(Environment.getExternalStorageDirectory(), "RenroLin/_analyses/trip.nka");
		// A file already sits in the target, so the save must ask before replacing it.
		Files.write(saved.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		AlertDialog picker = picker(screen, R.id.save, R.string.label_archives_group_analyses);
		// The picker's name field is used unchanged, so the file keeps its own name, trip.nka.
		saveAs(picker, ((EditText) picker.findViewById(R.id.input_field)).getText().toString());
		click(dialog(screen, R.string.title_confirm_save_overwrite), DialogInterface.BUTTON_POSITIVE);
		assertEquals(TRIP, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
		// Only the .nka file is written, and no calculation file appears beside it.
		assertFalse(new File(saved.getParent(), "trip.nkc").exists());
	}

	/** The "show content" box shows the script text, and its state is kept for the file. */
	@Test
	public void showContentBoxIsRememberedForTheFile() throws Exception {
		AnlzActivity screen = openAnalysis("Download/trip.nka", TRIP);
		CheckBox show = screen.findViewById(R.id.saveCheck);
		assertFalse(show.isChecked());
		show.performClick();
		assertTrue(screen.findViewById(R.id.text).isShown());
		File file = new File(Environment.getExternalStorageDirectory(), "Download/trip.nka");
		// The box state is stored under the file's path as "1".
		assertEquals("1", AppPreferences.getInstance(screen).getContentFlag(file.getPath()));

		// A second screen on the same file starts with the box ticked and the script text shown.
		AnlzActivity again = openAnalysis("Download/trip.nka", TRIP);
		assertTrue(((CheckBox) again.findViewById(R.id.saveCheck)).isChecked());
		assertEquals(TRIP, ((TextView) again.findViewById(R.id.text)).getText().toString());
		assertTrue(again.findViewById(R.id.text).isShown());
	}

	@Test
	public void badScriptShowsItsParseError() throws Exception {
		AnlzActivity screen = open(AnlzActivity.class, "Download/bad.nka", "a = (1;");
		waitFor(() -> shown(screen, R.id.parseMessage));
		// The parse message begins with its error code.
		assertTrue(((TextView) screen.findViewById(R.id.parseMessage_body)).getText().toString().startsWith("SE20001:"));
		// With a parse error, the calculate controls stay hidden.
		assertFalse(screen.findViewById(R.id.calculate_ctnr).isShown());
	}
}
