/*
 * Robolectric test of the favourites tab. Two sample entries are added as favourites through the
 * archives tab's context menu. The favourites list is then checked row by row, and its info, open
 * and remove actions are tried in turn until the list is empty and the no-favourites text appears.
 */
package com.renrolin.android;

import static com.renrolin.android.Steps.contextItem;
import static com.renrolin.android.Steps.dialog;
import static com.renrolin.android.Steps.idle;
import static com.renrolin.android.Steps.library;
import static com.renrolin.android.Steps.nextStarted;
import static com.renrolin.android.Steps.onTab;
import static com.renrolin.android.Steps.row;
import static com.renrolin.android.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrolin.android.storage.SkeletonStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTabTest {

	/**
	 * Tag prefix of a favourites row; the full tag is this prefix followed by the row's list
	 * position.
	 */
	private static final String ITEM = "FAVORITES_ITEM_PREFIX_";

	private static void showsRow(MainActivity activity, int position, String name, int icon) {
		ViewGroup row = (ViewGroup) row(activity, R.id.favItemsList, ITEM + position);
		// Child 0 is the type icon, checked by the drawable resource it was created from; child 1
		// holds the entry's name.
		assertEquals(icon, shadowOf(((ImageView) row.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(name, ((TextView) row.getChildAt(1)).getText().toString());
	}

	@Test
	public void listsTheFavouritesWithTheirIconsAndRemovesShowsAndOpensThem() throws Exception {
		MainActivity activity = onTab(2);
		for (String child : new String[] {"ARCHIVES_CHILD_PREFIX_0_0", "ARCHIVES_CHILD_PREFIX_0_1"}) {
			contextItem(activity, row(activity, R.id.archive_browser, child), R.string.label_mi_archives_child_fav_add);
		}
		// Switching to tab 3 and idling lets the favourites list load before it is read.
		activity.getTabHost().setCurrentTab(3);
		idle();
		ListView list = activity.findViewById(R.id.favItemsList);
		assertEquals(2, list.getAdapter().getCount());
		showsRow(activity, 0, "BMI", R.drawable.ic_favorites_anlz);
		showsRow(activity, 1, "Circle", R.drawable.ic_favorites_cdpx);

		contextItem(activity, row(activity, R.id.favItemsList, ITEM + 1), R.string.label_mi_favorites_info);
		assertEquals("Circle", text(dialog(), R.id.key_value_label));
		// The expected size is taken from the sample file itself, so the check follows the file's
		// real length in bytes.
		assertTrue(text(dialog(), R.id.key_value_text).startsWith("Calculation Samples\nSize " + library("_predefined/Circle.nkc").length() + ", "));

		// Clicking row 1 opens Circle in CcltActivity, passing the file's absolute path in the
		// file extra.
		list.performItemClick(row(activity, R.id.favItemsList, ITEM + 1), 1, 0);
		Intent intent = nextStarted(activity);
		assertEquals(CcltActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(library("_predefined/Circle.nkc").getAbsolutePath(), intent.getStringExtra("file"));

		contextItem(activity, row(activity, R.id.favItemsList, ITEM + 0), R.string.label_mi_favorites_remove);
		// Removing row 0 deletes BMI from storage as well as from the list, so Circle moves up to
		// position 0.
		assertFalse(SkeletonStorage.getInstance(activity).isFavorite("_predefined", "BMI", 2));
		assertEquals(1, list.getAdapter().getCount());
		showsRow(activity, 0, "Circle", R.drawable.ic_favorites_cdpx);
		// Removing the last favourite shows noSessionText with the noFavorites message in place of
		// the list.
		contextItem(activity, row(activity, R.id.favItemsList, ITEM + 0), R.string.label_mi_favorites_remove);
		assertTrue(activity.findViewById(R.id.noSessionText).isShown());
		assertEquals(activity.getString(R.string.noFavorites), ((TextView) activity.findViewById(R.id.noSessionText)).getText().toString());
	}
}
