/*
 * Robolectric tests that export archive entries from MainActivity's archives tab as HTML files in
 * the library. export picks the export context item and waits for the dialog that follows. The
 * tests then drive the name dialog through its checks, its group choice and its overwrite
 * question. withAnalysis writes an .nka script into _analyses before opening the tab, so the
 * script appears as a child of group 2. Results are read back from the files on disk and from the
 * archives adapter.
 */
package com.renrolin.android;

import static com.renrolin.android.Steps.contextItem;
import static com.renrolin.android.Steps.dialog;
import static com.renrolin.android.Steps.enter;
import static com.renrolin.android.Steps.idle;
import static com.renrolin.android.Steps.library;
import static com.renrolin.android.Steps.message;
import static com.renrolin.android.Steps.onTab;
import static com.renrolin.android.Steps.press;
import static com.renrolin.android.Steps.row;
import static com.renrolin.android.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ExportTest {

	/** Exports an entry of the archives tab and waits for the rendering worker's answer. */
	private static AlertDialog export(MainActivity activity, String child) throws Exception {
		contextItem(activity, row(activity, R.id.archive_browser, "ARCHIVES_CHILD_PREFIX_" + child), R.string.label_mi_archives_child_export);
		AlertDialog menu = dialog();
		// The context menu's dialog stays the latest until the worker answers; 200 rounds of a 20
		// ms sleep plus an idle wait about 4 s for the next dialog, either the name prompt or an
		// error message.
		for (int i = 0; i < 200 && dialog() == menu; i++) {
			Thread.sleep(20);
			idle();
		}
		return dialog();
	}

	private static MainActivity withAnalysis(String name, String script) throws Exception {
		// The folder may already exist; createDirectories does not fail in that case.
		Files.createDirectories(library("_analyses").toPath());
		Files.writeString(library("_analyses/" + name + ".nka").toPath(), script);
		MainActivity activity = onTab(2);
		((ExpandableListView) activity.findViewById(R.id.archive_browser)).expandGroup(2);
		idle();
		return activity;
	}

	@Test
	public void anAnalysisIsRenderedWithTheTemplateOfTheSettingsAndWrittenIntoTheExportedGroup() throws Exception {
		MainActivity activity = onTab(2);
		// 0_2 is the third entry of the first group, and the export name it offers is Rectangle.
		AlertDialog names = export(activity, "0_2");
		assertEquals("Rectangle", text(names, R.id.input_field));
		press(names, DialogInterface.BUTTON_POSITIVE);
		String page = Files.readString(library("_exported/Rectangle.htm").toPath());
		// Basic.template (the default of k_EXPORT_HTM_TEMPLATE) around the rendered form
		assertTrue(page.startsWith("<!DOCTYPE html>\r\n<html>\r\n<head>\r\n<meta charset=\"UTF-8\">\r\n<meta name=\"description\" content=\"\">\r\n<title>Rectangle</title>"));
		assertTrue(page.contains("<span>Rectangle</span>"));
		assertTrue(page.endsWith("</body>\r\n</html>\r\n"));
		assertEquals("Saved. Exported", ShadowToast.getTextOfLatestToast());
		// After the export, the adapter's group at index 5 holds the new file as its first child.
		assertEquals("Rectangle", ((com.renrolin.android.storage.DocumentFile) activity.archivesTab.adapter.getChild(5, 0)).getBaseName());
	}

	@Test
	public void aScriptWithErrorsIsNotExported() throws Exception {
		MainActivity activity = withAnalysis("Broken", "output { x: \"X\" }\nx = (1 +;\n");
		AlertDialog answer = export(activity, "2_0");
		assertEquals(activity.getString(R.string.msg_export_content_has_error), message(answer));
		// Nothing was written: the _exported folder exists but is empty.
		assertEquals(0, library("_exported").list().length);
	}

	@Test
	public void theExportNameIsCheckedAndATakenOneIsOverwrittenOnlyOnYes() throws Exception {
		// An extra group besides the library's own, offered below as the spinner's item 1.
		assertTrue(library("work").mkdirs());
		MainActivity activity = withAnalysis("Price", "option { title: \"Cost/unit: price of one item in a pack\" }\n"
				+ "input { p: \"Pack price\"; n: \"Items\" }\noutput { u: \"Unit price\" }\nu = p / n;\n");
		// The title is cut to 36 characters and its bad characters swapped for full-width ones.
		assertEquals("Cost\uff0funit\uff1a price of one item in a p\u2026", text(export(activity, "2_1"), R.id.input_field));
		// Each bad name gets its own message dialog, and OK on it returns to the name dialog still
		// holding the rejected text, as the check of the 51-character name afterwards shows.
		Object[][] cases = {{" ", R.string.blank_name}, {"a<b", R.string.invalid_name}, {"x".repeat(51), R.string.too_long}};
		for (Object[] c : cases) {
			enter(R.id.input_field, (String) c[0]);
			assertEquals((String) c[0], activity.getString((Integer) c[1]), message(dialog()));
			press(dialog(), DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals("x".repeat(51), text(dialog(), R.id.input_field));
		Spinner groups = dialog().findViewById(R.id.input_custom_spinner);
		assertEquals("work", groups.getAdapter().getItem(1));
		groups.setSelection(1);
		enter(R.id.input_field, "Price");
		// The file exists right after the name is entered, so no overwrite question was asked.
		assertTrue(library("work/Price.htm").isFile());
		// Giving the file the content old makes the later overwrite, or its refusal, visible.
		Files.writeString(library("work/Price.htm").toPath(), "old");

		((Spinner) export(activity, "2_1").findViewById(R.id.input_custom_spinner)).setSelection(1);
		enter(R.id.input_field, "Price");
		assertEquals(activity.getString(R.string.overwrite_sure), message(dialog()));
		// No returns to the name dialog with the same name and group selected, and the file keeps
		// old.
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Price", text(dialog(), R.id.input_field));
		assertEquals(1, ((Spinner) dialog().findViewById(R.id.input_custom_spinner)).getSelectedItemPosition());
		assertEquals("old", Files.readString(library("work/Price.htm").toPath()));
		// OK on the name dialog asks the overwrite question again; the second OK answers it, after
		// which the file no longer holds old.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(Files.readString(library("work/Price.htm").toPath()).equals("old"));
	}
}
