/*
 * Robolectric tests of MainActivity started by a launcher intent through Start.launch. They check
 * the four tabs and the note editor after the splash, and the sample library that the first start
 * extracts and lists in the archives tab. They also check content passed in by a new intent and
 * the current tab being restored on the next start.
 */
package com.renrolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.renrolin.android.storage.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN);

	@Test
	public void startsWithFourTabsAndTheNoteTabAfterTheSplash() throws Exception {
		MainActivity activity = Start.launch(LAUNCH).get();
		// The splash is already gone when launch returns, so the tab host is in view.
		assertEquals(View.GONE, activity.findViewById(R.id.startup_splash).getVisibility());
		assertEquals(4, activity.getTabHost().getTabWidget().getTabCount());
		assertEquals(0, activity.getTabHost().getCurrentTab());
		assertTrue(activity.findViewById(R.id.editor).isShown());
		assertTrue(activity.findViewById(R.id.saveBtn).isShown());
	}

	@Test
	public void firstStartExtractsTheSampleLibraryIntoTheArchivesTab() throws Exception {
		MainActivity activity = Start.launch(LAUNCH).get();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "RenroLin/_predefined").isDirectory());
		activity.getTabHost().setCurrentTab(2);
		// Idling runs the work posted by the tab switch, so the archive adapter is filled before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListAdapter groups = ((ExpandableListView) activity.findViewById(R.id.archive_browser)).getExpandableListAdapter();
		assertTrue(groups.getGroupCount() > 0);
		// The extracted samples form the first group.
		assertEquals("_predefined", ((ArchiveAdapter) groups).getGroupName(0));
		assertTrue(groups.getChildrenCount(0) > 0);
	}

	@Test
	public void contentSentToMainGoesIntoTheEditor() throws Exception {
		ActivityController<MainActivity> controller = Start.launch(LAUNCH);
		controller.get().getTabHost().setCurrentTab(3);
		// Type 2 with content puts the text into the note editor and switches to tab 0, although
		// tab 3 was current.
		controller.newIntent(new Intent().putExtra("MAIN_EXTRA_TYPE", 2).putExtra("content", "6*7"));
		assertEquals(0, controller.get().getTabHost().getCurrentTab());
		assertEquals("6*7", ((EditText) controller.get().findViewById(R.id.editor)).getText().toString());
		// The text is also stored in the app preferences as the last calculator text.
		assertEquals("6*7", AppPreferences.getInstance(controller.get()).getLastCalculatorText());
	}

	@Test
	public void theSavedTabIsRestoredOnTheNextStart() throws Exception {
		ActivityController<MainActivity> controller = Start.launch(LAUNCH);
		controller.get().getTabHost().setCurrentTab(3);
		// Taking the activity through pause, stop and destroy lets it store tab 3, which a fresh
		// launch in the same test then reads back.
		controller.pause().stop().destroy();
		assertEquals(3, Start.launch(LAUNCH).get().getTabHost().getCurrentTab());
	}
}
