/*
 * Tests the archives tab of the main screen under Robolectric: the expandable list of library
 * groups, the group and entry context menus, favourites, info dialogs and how each kind of entry
 * opens. The list reads real folders, so tests create folders and files through Steps.library and
 * check the file system after each action. Rows are found through Steps.row by a tag of GROUP plus
 * the group index, or CHILD plus "group_child". The six built-in groups come first in a fixed
 * order, so the first user group has index 6. Dialogs are answered with enter and press, and read
 * through dialog and message.
 */
package com.renrolin.android;

import static com.renrolin.android.Steps.contextItem;
import static com.renrolin.android.Steps.dialog;
import static com.renrolin.android.Steps.enter;
import static com.renrolin.android.Steps.idle;
import static com.renrolin.android.Steps.library;
import static com.renrolin.android.Steps.message;
import static com.renrolin.android.Steps.nextStarted;
import static com.renrolin.android.Steps.onTab;
import static com.renrolin.android.Steps.press;
import static com.renrolin.android.Steps.row;
import static com.renrolin.android.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.storage.SkeletonStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ArchivesTabTest {

	/**
	 * Row tags: GROUP + 2 marks the third group's row, and CHILD + "0_1" marks the second entry of
	 * the first group.
	 */
	private static final String GROUP = "ARCHIVES_GROUP_PREFIX_";
	private static final String CHILD = "ARCHIVES_CHILD_PREFIX_";

	private static List<String> groups(MainActivity activity) {
		List<String> names = new ArrayList<String>();
		// The adapter gives folder names such as _predefined, not the shown labels such as
		// Samples.
		for (int i = 0; i < activity.archivesTab.adapter.getGroupCount(); i++) {
			names.add(activity.archivesTab.adapter.getGroupName(i));
		}
		return names;
	}

	private static String groupRow(MainActivity activity, int group) {
		// Builds a fresh group view with no view to reuse and no parent. Child 0 is the label and
		// child 1 the item count.
		ViewGroup row = (ViewGroup) activity.archivesTab.adapter.getGroupView(group, false, null, null);
		return ((TextView) row.getChildAt(0)).getText() + " | " + ((TextView) row.getChildAt(1)).getText();
	}

	private static void optionsItem(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	@Test
	public void listsTheLibraryGroupsWithTheirEntriesAndCountsAndRemembersWhatIsExpanded() throws Exception {
		// The folder must exist before the tab opens so that it is listed as a group.
		assertTrue(library("work").mkdirs());
		MainActivity activity = onTab(2);
		// The built-in groups come first in this fixed order, and user folders follow.
		assertEquals(Arrays.asList("_predefined", "_calculations", "_analyses", "_downloaded", "_scanned", "_exported", "work"), groups(activity));
		// Group 0 shows its label, Samples, with its three entries, and an empty folder shows
		// Empty.
		assertEquals("Samples | 3 items", groupRow(activity, 0));
		assertEquals("work | Empty", groupRow(activity, 6));
		ExpandableListView list = activity.findViewById(R.id.archive_browser);
		assertTrue(list.isGroupExpanded(0));
		assertEquals("BMI", ((TextView) ((ViewGroup) row(activity, R.id.archive_browser, CHILD + "0_0")).getChildAt(1)).getText());

		contextItem(activity, row(activity, R.id.archive_browser, GROUP + 0), R.string.label_mi_archives_group_collapse);
		contextItem(activity, row(activity, R.id.archive_browser, GROUP + 2), R.string.label_mi_archives_group_expand);
		// After collapsing Samples and expanding _analyses, only _analyses is stored as expanded.
		assertEquals(Arrays.asList("_analyses"), Arrays.asList(AppPreferences.getInstance(activity).getExpandedGroups()));
		// Opening the tab again restores the expanded state from that stored list.
		activity = onTab(2);
		list = activity.findViewById(R.id.archive_browser);
		assertFalse(list.isGroupExpanded(0));
		assertTrue(list.isGroupExpanded(2));
	}

	@Test
	public void aGroupIsCreatedRenamedAndDeleted() throws Exception {
		MainActivity activity = onTab(2);
		optionsItem(activity, R.string.label_mi_options_main_create_group);
		enter(R.id.text_input_field, "work");
		// Creating a group makes the folder at once, and the list shows it as group 6.
		assertTrue(library("work").isDirectory());
		assertEquals("work", groups(activity).get(6));

		contextItem(activity, row(activity, R.id.archive_browser, GROUP + 6), R.string.label_mi_archives_group_rename);
		// The rename dialog starts with the current name.
		assertEquals("work", text(dialog(), R.id.edit_text));
		enter(R.id.edit_text, "home");
		assertFalse(library("work").exists());
		assertEquals("home", groups(activity).get(6));

		contextItem(activity, row(activity, R.id.archive_browser, GROUP + 6), R.string.label_mi_archives_group_delete);
		// Delete asks first. After yes, the folder is gone and six groups remain.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(library("home").exists());
		assertEquals(6, groups(activity).size());
	}

	@Test
	public void aGroupNameMustBeFilledFreeOfUnderscoreAndBadCharactersShortAndNew() throws Exception {
		MainActivity activity = onTab(2);
		// Each case raises its own alert: empty, a leading underscore, a colon and 51 characters.
		Object[][] cases = {{"", R.string.folder_blank_name}, {"_mine", R.string.underscore_char}, {"a:b", R.string.folder_invalid_name},
				{"x".repeat(51), R.string.folder_too_long}};
		for (Object[] c : cases) {
			optionsItem(activity, R.string.label_mi_options_main_create_group);
			enter(R.id.text_input_field, (String) c[0]);
			assertEquals((String) c[0], activity.getString((Integer) c[1]), message(dialog()));
		}
		// The alert's OK reopens the create dialog with the rejected name.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("x".repeat(51), text(dialog(), R.id.text_input_field));
		enter(R.id.text_input_field, "work");
		optionsItem(activity, R.string.label_mi_options_main_create_group);
		enter(R.id.text_input_field, "work");
		// A name that already exists is refused.
		assertEquals(activity.getString(R.string.already_in_user), message(dialog()));

		contextItem(activity, row(activity, R.id.archive_browser, GROUP + 6), R.string.label_mi_archives_group_rename);
		enter(R.id.edit_text, "WORK");
		// WORK differs from work only in case and still counts as unchanged.
		assertEquals(activity.getString(R.string.msg_rename_group_name_not_changed), message(dialog()));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("WORK", text(dialog(), R.id.edit_text));
	}

	/**
	 * position is "group_child", such as "0_1".
	 */
	private static void entryItem(MainActivity activity, String position, int id) {
		contextItem(activity, row(activity, R.id.archive_browser, CHILD + position), id);
	}

	@Test
	public void anEntryIsRenamedCopiedMovedWithTheOverwriteQuestionAndDeleted() throws Exception {
		MainActivity activity = onTab(2);
		SkeletonStorage storage = SkeletonStorage.getInstance(activity);
		entryItem(activity, "0_1", R.string.label_mi_archives_child_rename);
		assertEquals("Circle", text(dialog(), R.id.edit_text));
		enter(R.id.edit_text, "Disc");
		// Renaming renames the file and keeps its .nkc extension.
		assertTrue(library("_predefined/Disc.nkc").isFile());
		assertFalse(library("_predefined/Circle.nkc").exists());

		// Calculations go to the calculation groups other than their own.
		entryItem(activity, "0_1", R.string.label_mi_archives_child_copy);
		Spinner targets = dialog().findViewById(R.id.spinner_dialog_spinner);
		// The targets are shown by label, and yes with the first one selected copies into
		// _calculations.
		assertEquals(Arrays.asList("Calculations", "Downloaded", "Scanned"), Arrays.asList(
				targets.getAdapter().getItem(0), targets.getAdapter().getItem(1), targets.getAdapter().getItem(2)));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(library("_calculations/Disc.nkc").isFile());
		assertTrue(library("_predefined/Disc.nkc").isFile());
		// A name the target holds asks first; No offers the groups again.
		entryItem(activity, "0_1", R.string.label_mi_archives_child_copy);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// Calculations now holds the copy made above, so copying again brings the overwrite
		// question.
		assertEquals(activity.getString(R.string.msg_confirm_copy_to_overwrite), message(dialog()));
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		((Spinner) dialog().findViewById(R.id.spinner_dialog_spinner)).setSelection(1);
		// Item 1, Downloaded, holds no Disc yet, so this copy needs no question.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(library("_downloaded/Disc.nkc").isFile());

		// _calculations now holds Disc and Sum; Sum moves, and stays out of the favourites.
		entryItem(activity, "1_1", R.string.label_mi_archives_child_move);
		// Sum is child 1 of group 1. For an entry in _calculations, the first target is
		// _downloaded, as the checks show.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(library("_downloaded/Sum.nkc").isFile());
		assertFalse(library("_calculations/Sum.nkc").exists());
		// Sum was not a favourite, and the move does not make it one.
		assertFalse(storage.isFavorite("_downloaded", "Sum", 1));
		// New source text shows below which file survives the overwrite.
		Files.writeString(library("_calculations/Disc.nkc").toPath(), "2*2");
		entryItem(activity, "1_0", R.string.label_mi_archives_child_fav_add);
		entryItem(activity, "1_0", R.string.label_mi_archives_child_move);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// Downloaded already holds the copied Disc, so the move asks. Yes replaces that copy with
		// the moved 2*2 file and removes the source.
		assertEquals(activity.getString(R.string.msg_confirm_move_to_overwrite), message(dialog()));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("2*2", Files.readString(library("_downloaded/Disc.nkc").toPath()));
		assertFalse(library("_calculations/Disc.nkc").exists());
		// The favourite mark moves with the entry to _downloaded.
		assertTrue(storage.isFavorite("_downloaded", "Disc", 1));

		entryItem(activity, "0_1", R.string.label_mi_archives_child_delete);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(library("_predefined/Disc.nkc").exists());
		// Samples held BMI, Disc and rectangle, so deleting Disc leaves 2.
		assertEquals(2, activity.archivesTab.adapter.getChildrenCount(0));
	}

	@Test
	public void anEntryNameMustBeFilledChangedFreeOfBadCharactersShortAndNewForItsType() throws Exception {
		MainActivity activity = onTab(2);
		// Entry 0_2 is rectangle. The cases are empty, unchanged, a question mark, 51 characters,
		// and BMI, a name already taken.
		Object[][] cases = {{"", R.string.msg_archive_name_empty}, {"rectangle", R.string.msg_rename_archive_name_not_changed},
				{"a?b", R.string.msg_archive_name_ban_char}, {"x".repeat(51), R.string.msg_archive_name_too_long}, {"BMI", R.string.msg_archive_name_conflict}};
		for (Object[] c : cases) {
			entryItem(activity, "0_2", R.string.label_mi_archives_child_rename);
			enter(R.id.edit_text, (String) c[0]);
			assertEquals((String) c[0], activity.getString((Integer) c[1]), message(dialog()));
		}
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// OK on the last alert reopens rename with the rejected BMI.
		assertEquals("BMI", text(dialog(), R.id.edit_text));
		// BMI is an analysis; the calculation Circle may take its name.
		entryItem(activity, "0_1", R.string.label_mi_archives_child_rename);
		enter(R.id.edit_text, "BMI");
		// A calculation may share a name with an analysis, so _predefined now holds BMI.nkc beside
		// BMI.nka.
		assertTrue(library("_predefined/BMI.nkc").isFile());
	}

	@Test
	public void theStarMarksAnEntryAsFavouriteAndTheMenuUnmarksIt() throws Exception {
		MainActivity activity = onTab(2);
		SkeletonStorage storage = SkeletonStorage.getInstance(activity);
		// The star is child 2 of the entry row.
		CheckBox star = (CheckBox) ((ViewGroup) row(activity, R.id.archive_browser, CHILD + "0_1")).getChildAt(2);
		assertFalse(star.isChecked());
		star.performClick();
		assertTrue(storage.isFavorite("_predefined", "Circle", 1));
		// A favourite is a .nkf file in _favorites whose name joins the group, the entry name and
		// the extension with backquotes.
		assertTrue(library("_favorites/_predefined`Circle`nkc.nkf").isFile());

		entryItem(activity, "0_1", R.string.label_mi_archives_child_fav_remove);
		assertFalse(storage.isFavorite("_predefined", "Circle", 1));
		// The row is looked up again so the check reads the star as the list now shows it.
		star = (CheckBox) ((ViewGroup) row(activity, R.id.archive_browser, CHILD + "0_1")).getChildAt(2);
		assertFalse(star.isChecked());
		entryItem(activity, "0_1", R.string.label_mi_archives_child_fav_add);
		assertTrue(((CheckBox) ((ViewGroup) row(activity, R.id.archive_browser, CHILD + "0_1")).getChildAt(2)).isChecked());
	}

	@Test
	public void theInfoDialogsDescribeAGroupAndAnEntry() throws Exception {
		MainActivity activity = onTab(2);
		contextItem(activity, row(activity, R.id.archive_browser, GROUP + 0), R.string.label_mi_archives_group_info);
		assertEquals(activity.getString(R.string.label_info_property_value_comment_inbuilt_predefined), text(dialog(), R.id.key_value_label));
		// A group's info gives its shown label and its item count.
		assertEquals("Group Samples\nItems 3", text(dialog(), R.id.key_value_text));
		entryItem(activity, "0_1", R.string.label_mi_archives_child_info);
		assertEquals("Circle", text(dialog(), R.id.key_value_label));
		// An entry's info gives its type, its favourite state and its file size in bytes, and the
		// rest of the text is not checked.
		assertTrue(text(dialog(), R.id.key_value_text).startsWith("Calculation Not in favorites\nSize " + library("_predefined/Circle.nkc").length() + ", "));
	}

	@Test
	public void openingAnEntryStartsTheScreenForItsType() throws Exception {
		assertTrue(library("_exported").mkdirs());
		Files.writeString(library("_exported/page.htm").toPath(), "<p>page</p>");
		MainActivity activity = onTab(2);
		ExpandableListView list = activity.findViewById(R.id.archive_browser);
		// Position 2 is the flat list position: the group 0 header at 0, BMI at 1 and Circle at 2.
		list.performItemClick(row(activity, R.id.archive_browser, CHILD + "0_1"), 2, 0);
		Intent intent = nextStarted(activity);
		assertEquals(CcltActivity.class.getName(), intent.getComponent().getClassName());
		// A calculation opens CcltActivity with type 1 and the file's absolute path.
		assertEquals(1, intent.getIntExtra("PROCESS_EXTRA_TYPE", -1));
		assertEquals(library("_predefined/Circle.nkc").getAbsolutePath(), intent.getStringExtra("file"));
		entryItem(activity, "0_0", R.string.label_mi_archives_child_open);
		intent = nextStarted(activity);
		// An .nka entry opens AnlzActivity instead.
		assertEquals(AnlzActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(library("_predefined/BMI.nka").getAbsolutePath(), intent.getStringExtra("file"));

		// A page opens in the embedded viewer, which reads its extras under hidden keys: it gets no
		// title and no address.
		list.expandGroup(5);
		idle();
		// Group 5, _exported, was expanded just above so that its entry has a row to click.
		entryItem(activity, "5_0", R.string.label_mi_archives_child_open);
		intent = nextStarted(activity);
		assertEquals(HtmActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("file://" + library("_exported/page.htm").getAbsolutePath(), intent.getStringExtra("url"));
		HtmActivity viewer = Robolectric.buildActivity(HtmActivity.class, intent).setup().get();
		assertEquals(View.GONE, viewer.findViewById(R.id.textViewInfo).getVisibility());
		assertNull(shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
		// With the embedded browser turned off, the browser opens the file.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("k_USE_EMBEDDED_BROWSER", false).commit();
		// The changed preference takes effect on the next open without reopening the tab.
		entryItem(activity, "5_0", R.string.label_mi_archives_child_open);
		intent = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The intent names the com.android.browser package and carries the file address as its
		// data.
		assertEquals("com.android.browser", intent.getComponent().getPackageName());
		assertEquals("file://" + library("_exported/page.htm").getAbsolutePath(), intent.getDataString());
	}
}
