package com.renrolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;
import com.renrolin.common.HttpRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A small screen: the first page fills more than the list shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h240dp")
public class SearchTest {

	/** Words typed into the note editor and its button tapped: the search screen as the app starts it. */
	private static SearchActivity search() throws Exception {
		MainActivity main = Start.launch(new Intent(Intent.ACTION_MAIN)).get();
		((EditText) main.findViewById(R.id.editor)).setText("interest");
		main.findViewById(R.id.saveBtn).performClick();
		Intent intent = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).create();
		assertNotNull(controller.get().findViewById(R.id.searchCancel));
		return controller.start().resume().visible().get();
	}

	private static ListView results(SearchActivity activity) throws Exception {
		Await.until(() -> activity.findViewById(R.id.searchPrompt) != null);
		return (ListView) activity.findViewById(R.id.searchResult);
	}

	private static ListAdapter adapter(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static JSONObject catalogue(String query) throws Exception {
		return new JSONObject(HttpRequest.createDefault().fetch(AppConstants.s_HOME_URL.replace("[content]", query), null, false).getBody());
	}

	@Test
	public void theWaitScreenGivesWayToTheFirstPageAndTheListEndLoadsTheNext() throws Exception {
		ListView list = results(search());
		// The query is read under a hidden key, so the search sends "" and the whole catalogue answers.
		JSONObject all = catalogue("");
		assertEquals(all.getJSONArray("list").length(), adapter(list).getCount());
		assertEquals(0, list.getFooterViewsCount());
		list.setSelection(adapter(list).getCount() - 1);
		int count = all.getInt("allRecordCount");
		Await.until(() -> adapter(list).getCount() == count);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(all.getJSONArray("list").getJSONObject(0).getLong("id"), adapter(list).getItemId(0));
	}

	@Test
	public void anItemOpensItsScriptInTheAnalysisScreenAndItsInfoShowsItsDetails() throws Exception {
		SearchActivity activity = search();
		ListView list = results(activity);
		JSONObject first = catalogue("").getJSONArray("list").getJSONObject(0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Await.until(() -> shadowOf((Activity) activity).peekNextStartedActivity() != null);
		Intent anlz = shadowOf((Activity) activity).getNextStartedActivity();
		assertEquals(AnlzActivity.class.getName(), anlz.getComponent().getClassName());
		assertEquals(1, anlz.getIntExtra("startFrom", -1));
		String detail = HttpRequest.createDefault().fetch(AppConstants.s_DETAIL_URL.replace("[id]", first.getString("id")), null, false).getBody();
		assertEquals(new JSONObject(detail).getJSONObject("cclt").getString("sourceCode"), anlz.getStringExtra("content"));

		list.showContextMenuForChild(list.getChildAt(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		String text = ((TextView) info.findViewById(R.id.key_value_text)).getText().toString();
		assertEquals("Comment " + first.getString("targetComment") + "\nFootnote " + first.getString("targetFootnote")
				+ "\nPublisher " + first.getString("publisher") + "\nPublished " + AppUtil.formatMillis(first.getLong("publishTime")), text);
	}

	@Test
	public void failedRequestsShowTheirMessageAndTheMenuWorks() throws Exception {
		SearchActivity activity = search();
		ListView list = results(activity);
		Await.serverDown(() -> {
			list.performItemClick(list.getChildAt(0), 0, 0);
			Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("The item could not be loaded: no network connection",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			AlertDialog detailFailed = ShadowAlertDialog.getLatestAlertDialog();
			list.setSelection(3);
			Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != detailFailed);
			assertEquals("More results could not be loaded: no network connection",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			shadowOf((Activity) activity).clickMenuItem(R.id.menuReload);
			assertNotNull(activity.findViewById(R.id.searchCancel));
			results(activity);
			assertEquals("The search failed: no network connection", ((TextView) activity.findViewById(R.id.searchMessage)).getText().toString());
			assertEquals(View.GONE, activity.findViewById(R.id.searchResult).getVisibility());
		});
		shadowOf((Activity) activity).clickMenuItem(R.id.menuSettings);
		assertEquals(SettingsActivity.class.getName(), shadowOf((Activity) activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf((Activity) activity).clickMenuItem(R.id.menuReporter);
		assertEquals(HtmActivity.class.getName(), shadowOf((Activity) activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf((Activity) activity).clickMenuItem(R.id.menuAbout);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.about_version));
		shadowOf((Activity) activity).clickMenuItem(R.id.menuPermissions);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.checkbox_dialog_checkbox));
	}
}
