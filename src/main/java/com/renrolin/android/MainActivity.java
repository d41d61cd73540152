/*
 * Builds a four-tab screen from tab content factories, restores the last tab, and starts two
 * startup jobs, the splash fade and the storage extraction, which both report to one
 * startupHandler. Launch and new intents carry an extra that can exit, restart or load text into
 * the note editor, and scan results come back through onActivityResult. Options and context menu
 * items are keyed by their title string id, so the selection methods dispatch on those ids.
 * Context actions find their entry from the archives list's packed position or the favorites
 * list's row position. Library changes first check the storage read or write state, then reload
 * the affected lists through refreshArchives and refreshFavorites, which post a refresher to pick
 * the row to show.
 */
package com.renrolin.android;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.renrolin.android.reporting.ErrorReporter;
import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.storage.DocumentFile;
import com.renrolin.android.storage.FavoriteFile;
import com.renrolin.android.storage.FavoriteLink;
import com.renrolin.android.storage.LibraryFolder;
import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.android.storage.StorageStatus;
import com.renrolin.android.update.UpdateManager;
import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;
import com.renrolin.common.HttpRequest;

/**
 * The launcher screen: a tab host with the note, QR scan, archives and favorites tabs. It starts
 * the splash and the storage extraction, and is the entry point the tabs and dialogs call back
 * into to reload the two lists. Menu items use their title's string id as their item id.
 */
public class MainActivity extends TabActivity implements OnTemplateChangedListener
{
	/** Tab tags in index order; TabChangeListener stores the index of the selected one. */
	static String[] tabTags = {"calculator", "scan", "archives", "favorites"};

	/**
	 * The note tab; the options menu reads its editor state and expands or collapses its editor.
	 */
	NoteTabFactory noteTab;
	/** The archives tab. */
	ArchiveTab archivesTab;
	/** The favorites tab. */
	FavoritesTabFactory favoritesTab;
	/**
	 * Shared by the splash listener and every StorageInitTask, including one started after the
	 * storage permission is granted, so all startup messages reach the same StartupHandler.
	 */
	private Handler startupHandler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		noteTab = new NoteTabFactory(this);
		archivesTab = new ArchiveTab(this);
		favoritesTab = new FavoritesTabFactory(this);
		// Factories, labels and tabTags are parallel arrays: index i of each describes one tab,
		// and the loop runs over tabTags.length, so all three must keep the same length and order.
		TabHost.TabContentFactory[] factories = {noteTab, new QrCodeTabContent(this), archivesTab, favoritesTab};
		int[] labels = {R.string.tab_label_calculator, R.string.tab_label_scan, R.string.tab_label_archives, R.string.tab_label_favorites};
		TabHost tabHost = getTabHost();
		for (int i = 0; i < tabTags.length; i++) {
			tabHost.addTab(tabHost.newTabSpec(tabTags[i]).setIndicator(getString(labels[i])).setContent(factories[i]));
		}
		AppPreferences prefs = AppPreferences.getInstance(this);
		tabHost.setOnTabChangedListener(new TabChangeListener(this, tabHost, prefs));
		// The restored value is a tab index in tabTags order.
		tabHost.setCurrentTab(prefs.getMainActivityTab());

		// The main layout shows once the splash has faded and the storage is ready (StartupHandler).
		ImageView splash = ViewFinder.findImageView(this, R.id.startup_splash);
		startupHandler = new Handler(new StartupHandler(this, splash));
		// Fades the splash from fully opaque to transparent over 1000 ms; the listener reports the
		// end of the fade through startupHandler.
		AlphaAnimation fade = new AlphaAnimation(1f, 0f);
		fade.setDuration(1000);
		fade.setAnimationListener(new SplashAnimationListener(this, splash, startupHandler));
		splash.startAnimation(fade);

		StorageStatus state = SkeletonStorage.getInstance(this).getWriteState();
		// Extraction runs on a worker thread only when storage is writable and not yet
		// initialized; otherwise the done message is sent below at once, since no extraction
		// thread was started.
		if (state.isSuccessful() && !prefs.isStorageInitialized()) {
			AppUtil.newWorkerThread(new StorageInitTask(this, startupHandler)).start();
		} else {
			// A permission value of 1 shows the storage permission explanation, with
			// StoragePermissionListener handling the answer; startup still goes on below.
			if (state.getPermission() == 1) {
				AppUtil.showConfirmDialog(this, R.string.title_explanation_need_permission_storage,
						R.string.msg_explanation_need_permission_storage, new StoragePermissionListener(this));
			}
			// Sends what 0 with the object "STORAGE_INIT_DONE" straight away in this branch.
			startupHandler.sendMessage(startupHandler.obtainMessage(0, "STORAGE_INIT_DONE"));
		}
		// Only on a fresh start: a recreated activity with saved state does not act on its
		// launching intent a second time; later intents arrive through onNewIntent.
		if (savedInstanceState == null) {
			handleMainExtra(getIntent());
		}
		UpdateManager.checkForUpdate(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return this one instead of the
		// launching one.
		setIntent(intent);
		handleMainExtra(intent);
	}

	/** MAIN_EXTRA_TYPE 0 exits, 1 restarts, 2 puts the "content" extra into the note editor. */
	private void handleMainExtra(Intent intent)
	{
		// The default -1 matches no branch, so a launch without the extra does nothing here.
		int type = intent.getIntExtra("MAIN_EXTRA_TYPE", -1);
		if (type == 0) {
			AppUtil.exitOrMain(this);
		} else if (type == 1) {
			AppUtil.restartApp(this);
		} else if (type == 2) {
			String content = intent.getStringExtra("content");
			// Selects tab 0, the note tab, then puts the text in its editor and also stores it as
			// the last calculator text.
			getTabHost().setCurrentTab(0);
			AppUtil.setTextIfChanged(ViewFinder.findEditText(this, R.id.editor), content);
			AppPreferences.getInstance(this).setLastCalculatorText(content);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ErrorReporter.startSession(this);
	}

	@Override
	protected void onPause()
	{
		// Saves the editor text before the session ends, so the note is stored whenever the screen
		// is left.
		onTemplateChanged();
		ErrorReporter.endSession(this);
		super.onPause();
	}

	/** Saves the note editor's text, which the other screens compare against. */
	public void onTemplateChanged()
	{
		AppPreferences.getInstance(this).setLastCalculatorText(ViewFinder.findEditText(this, R.id.editor).getText().toString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed here and goes through checkAndShowDialog instead of closing the
		// activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtil.checkAndShowDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// An empty grantResults, as when the request is cancelled, counts as denied.
		boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		// Code 43968 retries storage extraction on the shared startupHandler once granted and is
		// ignored when denied; code 43969 resets the QR scanner on grant or shows the camera
		// permission message on denial.
		if (requestCode == 43968 && granted) {
			AppUtil.newWorkerThread(new StorageInitTask(this, startupHandler)).start();
		} else if (requestCode == 43969) {
			if (granted) {
				AppUtil.resetQrCode(this);
			} else {
				AppUtil.showConfirmDialog(this, R.string.title_scan_no_permission_camera, R.string.msg_scan_no_permission_camera, null);
			}
		}
	}

	/** The QR scan result: a record link is fetched, another URL can be copied, text is shown. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled scan or missing data gives null, and nothing is shown.
		String text = (resultCode == RESULT_OK && data != null) ? data.getStringExtra("SCAN_RESULT") : null;
		if (text == null) {
			return;
		}
		int type = AppUtil.parseUriType(text);
		// Types 1 and above are fetched from the server: only the scanned URI's path is kept and
		// appended to SERVER_URL, so a link with path /t/abc is fetched from SERVER_URL + "/t/abc"
		// whatever its host. ServerResponseHandler gets the answer on the main thread together
		// with the progress dialog and the type.
		if (type >= 1) {
			ProgressDialog pd = AppUtil.showProgressDialog(this, null, getString(R.string.msg_fetching_scanned_record));
			Handler h = new Handler(new ServerResponseHandler(this, pd, type));
			HttpRequest.createDefault().fetchAsync(AppConstants.SERVER_URL + Uri.parse(text).getPath(), null, false, new ResultCallback(this, h));
		} else if (type == -1) {
			AppUtil.showTitledTextDialog(this, R.string.title_can_not_handle_url, getString(R.string.msg_can_not_handle_url, text), new UrlOpenListener(this, text));
		} else {
			AppUtil.showTitledTextDialog(this, R.string.title_text_scanned, getString(R.string.msg_text_scanned, text), null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		int[] items = {R.string.label_mi_options_main_hide_welcome, R.string.label_mi_options_main_show_welcome,
				R.string.label_mi_options_main_create_group, R.string.label_mi_options_refresh, R.string.label_mi_options_settings,
				R.string.label_mi_options_help, R.string.label_mi_options_about, R.string.label_mi_options_exit};
		for (int id : items) {
			// Each string id is both item id and title, which the switch in onOptionsItemSelected
			// and the findItem calls in onPrepareOptionsMenu rely on.
			menu.add(Menu.NONE, id, Menu.NONE, id);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The welcome items show only on the note tab: null means its layout is not there.
		Boolean welcome = (getTabHost().getCurrentTab() == 0) ? noteTab.getEditorState() : null;
		// TRUE shows only the hide item, FALSE only the show item, null neither.
		menu.findItem(R.string.label_mi_options_main_hide_welcome).setVisible(Boolean.TRUE.equals(welcome));
		menu.findItem(R.string.label_mi_options_main_show_welcome).setVisible(Boolean.FALSE.equals(welcome));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case R.string.label_mi_options_main_hide_welcome:
			// Hiding the welcome expands the editor; showing it collapses the editor.
			noteTab.expandEditor(null, true);
			break;
		case R.string.label_mi_options_main_show_welcome:
			noteTab.collapseEditor(null, true);
			break;
		case R.string.label_mi_options_main_create_group:
			promptNewGroup("");
			break;
		case R.string.label_mi_options_refresh:
			// Null selections make each list restore its stored row.
			refreshArchives(null);
			refreshFavorites(null);
			break;
		case R.string.label_mi_options_settings:
			AppUtil.openSettings(this);
			break;
		case R.string.label_mi_options_help:
			AppUtil.showHelp(this);
			break;
		case R.string.label_mi_options_about:
			AppUtil.showAbout(this);
			break;
		case R.string.label_mi_options_exit:
			AppUtil.checkAndShowDialog(this);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		int[] items;
		// The archives list supplies packed positions; any other source is taken to be the
		// favorites list with a plain row position.
		if (menuInfo instanceof ExpandableListContextMenuInfo) {
			long pos = ((ExpandableListContextMenuInfo) menuInfo).packedPosition;
			int group = ExpandableListView.getPackedPositionGroup(pos);
			// Child rows are entries and group rows are folders, each with its own item set.
			if (ExpandableListView.getPackedPositionType(pos) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				DocumentFile item = (DocumentFile) archivesTab.adapter.getChild(group, ExpandableListView.getPackedPositionChild(pos));
				// The favourite state chooses between the add and the remove item.
				boolean fav = SkeletonStorage.getInstance(this).isFavorite(archivesTab.adapter.getGroupName(group), item.getBaseName(), item.getType());
				// Type 8 entries get no transfer item and only type 2 entries get export; a 0 in
				// the array marks an item left out, and the loop at the end skips zeros so the
				// remaining items keep their order.
				boolean script = item.getType() != 8;
				menu.setHeaderTitle(item.getBaseName());
				items = new int[] {R.string.label_mi_archives_child_open,
						fav ? R.string.label_mi_archives_child_fav_remove : R.string.label_mi_archives_child_fav_add,
						R.string.label_mi_archives_child_delete, R.string.label_mi_archives_child_rename, R.string.label_mi_archives_child_copy,
						R.string.label_mi_archives_child_move, script ? R.string.label_mi_archives_child_transfer : 0,
						item.getType() == 2 ? R.string.label_mi_archives_child_export : 0, R.string.label_mi_archives_child_info};
			} else {
				LibraryFolder folder = (LibraryFolder) archivesTab.adapter.getGroup(group);
				// Predefined groups get no delete or rename item.
				boolean user = !folder.isPredefined();
				menu.setHeaderTitle(displayName(folder.getDisplayValue()));
				menu.setHeaderIcon(folder.getIconRes());
				// Expand or collapse is chosen from the group's current state in the list view
				// that raised the menu.
				items = new int[] {((ExpandableListView) v).isGroupExpanded(group) ? R.string.label_mi_archives_group_collapse : R.string.label_mi_archives_group_expand,
						user ? R.string.label_mi_archives_group_delete : 0, user ? R.string.label_mi_archives_group_rename : 0,
						R.string.label_mi_archives_group_info};
			}
		} else {
			// Favorites rows are looked up by their adapter position.
			FavoriteFile fav = (FavoriteFile) favoritesTab.adapter.getItem(((AdapterContextMenuInfo) menuInfo).position);
			boolean script = fav.getSource().getType() != 8;
			menu.setHeaderTitle(fav.getSource().getBaseName());
			items = new int[] {R.string.label_mi_favorites_open, R.string.label_mi_favorites_remove,
					script ? R.string.label_mi_favorites_transfer : 0, fav.getSource().getType() == 2 ? R.string.label_mi_favorites_export : 0,
					R.string.label_mi_favorites_info};
		}
		for (int id : items) {
			if (id != 0) {
				menu.add(Menu.NONE, id, Menu.NONE, id);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		SkeletonStorage db = SkeletonStorage.getInstance(this);
		// Every context action needs readable storage; otherwise a status alert with a reset
		// option is shown and the item still counts as handled.
		StorageStatus state = db.getReadState();
		if (!state.isSuccessful()) {
			AppUtil.showStatusAlert(this, state, new ResetClickListener(this));
			return true;
		}
		int id = item.getItemId();
		LibraryFolder folder = null;
		DocumentFile entry;
		String folderName;
		// Archives actions decode the packed position; a group row gives child -1 and leaves entry
		// null, which only the group actions below meet.
		if (item.getMenuInfo() instanceof ExpandableListContextMenuInfo) {
			ExpandableListView lv = ViewFinder.findExpandableListView(this, R.id.archive_browser);
			ArchiveAdapter adapter = archivesTab.adapter;
			long pos = ((ExpandableListContextMenuInfo) item.getMenuInfo()).packedPosition;
			int group = ExpandableListView.getPackedPositionGroup(pos);
			int child = ExpandableListView.getPackedPositionChild(pos);
			folder = (LibraryFolder) adapter.getGroup(group);
			folderName = folder.getName();
			entry = (child == -1) ? null : (DocumentFile) adapter.getChild(group, child);
			// Cases here return; the info, transfer and export ids fall out of this switch into
			// the shared one below with folderName and entry set.
			switch (id) {
			case R.string.label_mi_archives_group_expand:
				lv.expandGroup(group);
				return true;
			case R.string.label_mi_archives_group_collapse:
				lv.collapseGroup(group);
				return true;
			case R.string.label_mi_archives_group_delete:
				AppUtil.showYesNoDialog(this, R.string.title_confirm_group_delete, R.string.msg_confirm_group_delete, new ItemSelectListener(this, folder), null);
				return true;
			case R.string.label_mi_archives_group_rename:
				promptGroupRename(folderName, folderName);
				return true;
			case R.string.label_mi_archives_group_info:
				// Builds a string resource name and looks it up at run time: a predefined group
				// named Samples gives label_info_property_value_comment_inbuiltsamples, any user
				// group gives label_info_property_value_comment_user.
				String comment = "label_info_property_value_comment_" + (folder.isPredefined() ? "inbuilt" + folderName.toLowerCase() : "user");
				AppUtil.showListDialog(this, getString(getResources().getIdentifier(comment, "string", getPackageName())),
						new String[] {getString(R.string.label_info_property_value_type_group), getString(R.string.label_info_property_value_contains)},
						new String[] {displayName(folder.getDisplayValue()), String.valueOf(adapter.getChildrenCount(group))}, null);
				return true;
			case R.string.label_mi_archives_child_open:
				// The row position is saved before opening, so the list can come back to the same
				// place.
				archivesTab.saveChildPosition(lv, adapter, group, child);
				adapter.openChild(group, child);
				return true;
			case R.string.label_mi_archives_child_fav_add:
			case R.string.label_mi_archives_child_fav_remove:
				// Favourite changes need writable storage; after the change both lists reload.
				state = db.getWriteState();
				if (!state.isSuccessful()) {
					AppUtil.showStatusAlert(this, state, null);
				} else {
					if (id == R.string.label_mi_archives_child_fav_add) {
						db.createFavorite(folderName, entry.getBaseName(), entry.getType());
					} else {
						db.deleteFavorite(folderName, entry.getBaseName(), entry.getType());
					}
					refreshArchives(null);
					refreshFavorites(null);
				}
				return true;
			case R.string.label_mi_archives_child_delete:
				// Deletion waits for the yes/no dialog; its listener receives the folder and the
				// entry.
				AppUtil.showYesNoDialog(this, R.string.title_confirm_archive_delete, R.string.msg_confirm_archive_delete, new SaveFavoriteListener(this, folder, entry), null);
				return true;
			case R.string.label_mi_archives_child_rename:
				promptRename(folder, entry, entry.getBaseName(), entry.getBaseName());
				return true;
			case R.string.label_mi_archives_child_copy:
			case R.string.label_mi_archives_child_move:
				// The entry's own group is no target.
				java.util.List<LibraryFolder> list = new java.util.ArrayList<LibraryFolder>();
				// Candidate groups follow the entry type: 1 lists calculations, 2 analyses, any
				// other type the exported groups. An empty result reaches saveItemToFolder or
				// moveItemToFolder, which then show the no-target dialog.
				for (LibraryFolder f : (entry.getType() == 1) ? db.listCalculations() : (entry.getType() == 2) ? db.listAnalyses() : db.listExported()) {
					if (!f.getName().equals(folderName)) {
						list.add(f);
					}
				}
				// names[i] is the label of targets[i]; both arrays go to the dialog with index 0
				// preselected.
				LibraryFolder[] targets = list.toArray(new LibraryFolder[0]);
				String[] names = new String[targets.length];
				for (int i = 0; i < targets.length; i++) {
					names[i] = displayName(targets[i].getDisplayValue());
				}
				if (id == R.string.label_mi_archives_child_copy) {
					saveItemToFolder(db, entry, folderName, targets, names, 0, entry.getType());
				} else {
					moveItemToFolder(db, entry, folderName, targets, names, 0, entry.getType());
				}
				return true;
			}
		} else {
			// For favourites the title serves as the group name in every storage call below.
			FavoriteFile fav = (FavoriteFile) favoritesTab.adapter.getItem(((AdapterContextMenuInfo) item.getMenuInfo()).position);
			entry = fav.getSource();
			folderName = fav.getTitle();
			switch (id) {
			case R.string.label_mi_favorites_open:
				ListView lv = ViewFinder.findListView(this, R.id.favItemsList);
				// Saves the row position before opening, as for archive entries.
				favoritesTab.saveItemPosition(lv, favoritesTab.adapter, ((AdapterContextMenuInfo) item.getMenuInfo()).position);
				favoritesTab.adapter.openFavorite(((AdapterContextMenuInfo) item.getMenuInfo()).position);
				return true;
			case R.string.label_mi_favorites_remove:
				state = db.getWriteState();
				if (!state.isSuccessful()) {
					AppUtil.showStatusAlert(this, state, null);
				} else {
					// Taken before the delete, while the link is still in the adapter, and passed
					// to refreshFavorites as the row to show after the reload.
					FavoriteLink previous = favoritesTab.adapter.getPreviousFavorite(FavoriteLink.fromFavorite(fav));
					db.deleteFavorite(folderName, entry.getBaseName(), entry.getType());
					refreshFavorites(previous);
					refreshArchives(null);
				}
				return true;
			case R.string.label_mi_favorites_info:
				AppUtil.showSelectionDialog(this, entry.getBaseName(),
						new String[] {typeName(entry.getType()), getString(R.string.label_info_property_value_size)},
						new String[] {displayName(fav.toShortcut()), entry.getSize() + ", " + fav.getModifiedText()}, null);
				return true;
			}
		}
		// Actions shared by both lists, using the folderName and entry set above.
		switch (id) {
		case R.string.label_mi_archives_child_info:
			// The favourite state is read from storage again at this point.
			boolean fav = db.isFavorite(folderName, entry.getBaseName(), entry.getType());
			AppUtil.showRadioListDialog(this, entry.getBaseName(),
					new String[] {typeName(entry.getType()), getString(R.string.label_info_property_value_size)},
					new String[] {getString(fav ? R.string.label_info_property_value_favorited_yes : R.string.label_info_property_value_favorited_no),
							entry.getSize() + ", " + entry.getFormattedDate()}, null);
			return true;
		case R.string.label_mi_archives_child_transfer:
		case R.string.label_mi_favorites_transfer:
			// The body is a form string with both values URL-encoded, so a file named a b.txt is
			// sent as fileName=a%20b.txt; LoginResultHandler gets the reply on the main thread
			// through h.
			String text = db.readEntryText(folderName, entry.getBaseName(), entry.getType());
			String fileName = entry.getFile().getName();
			ProgressDialog pd = AppUtil.showProgressDialog(this, null, getString(R.string.msg_uploading_shared_record));
			Handler h = new Handler(new LoginResultHandler(this, pd, entry.getBaseName()));
			HttpRequest.createDefault().fetchAsync(AppConstants.SHARE_UPLOAD_URL, "fileName=" + Uri.encode(fileName) + "&content=" + Uri.encode(text), true, new MessagePostingCallback(this, h));
			return true;
		case R.string.label_mi_archives_child_export:
		case R.string.label_mi_favorites_export:
			// Export reads the type 2 text, the only type offered an export item, and hands it to
			// ContentLoader on a worker thread; ScriptResultHandler receives the result.
			String script = db.readEntryText(folderName, entry.getBaseName(), 2);
			ProgressDialog progress = AppUtil.showProgressDialog(this, null, getString(R.string.msg_export_in_progress));
			Handler handler = new Handler(new ScriptResultHandler(this, progress, db, entry.getBaseName()));
			AppUtil.newWorkerThread(new ContentLoader(this, script, "com.renrolin.cdscript.template.%s", handler)).start();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	private String typeName(int type)
	{
		// Types other than 1 and 2, type 8 included, get the htm label.
		return getString(type == 1 ? R.string.label_info_property_value_type_cclt
				: type == 2 ? R.string.label_info_property_value_type_anlz : R.string.label_info_property_value_type_htm);
	}

	/** A display value is a string resource id or a plain value. */
	private String displayName(Object value)
	{
		// An Integer is looked up as a string resource and anything else goes through
		// String.valueOf, so null becomes "null".
		return (value instanceof Integer) ? getString((Integer) value) : String.valueOf(value);
	}

	/** Reloads the archives list; sel is the row to show, or null for the stored one. */
	public void refreshArchives(FavoriteLink sel)
	{
		ExpandableListView lv = ViewFinder.findExpandableListView(this, R.id.archive_browser);
		// Does nothing until the archives tab has built both its adapter and its list view.
		if (archivesTab.adapter == null || lv == null) {
			return;
		}
		// Reload, notify, hide the list, set the empty view, then post the refresher, which runs
		// on a later pass of the main thread after the list has taken the new data, to pick the
		// row.
		archivesTab.adapter.load();
		archivesTab.adapter.notifyDataSetChanged();
		AppUtil.hideViewInvisibleView(lv);
		toggleEmpty(R.id.archive_browser_empty_view, archivesTab.adapter.hasData());
		lv.post(new ExpandableListRefresher(this, lv, archivesTab.adapter, sel));
	}

	/** Reloads the favorites list; sel is the row to show, or null for the stored one. */
	public void refreshFavorites(FavoriteLink sel)
	{
		ListView lv = ViewFinder.findListView(this, R.id.favItemsList);
		// Same steps as refreshArchives, for the favorites list.
		if (favoritesTab.adapter == null || lv == null) {
			return;
		}
		favoritesTab.adapter.loadFavorites();
		favoritesTab.adapter.notifyDataSetChanged();
		AppUtil.hideViewInvisibleView(lv);
		toggleEmpty(R.id.noSessionText, favoritesTab.adapter.hasItems());
		lv.post(new ListRefresher(this, sel, lv, favoritesTab.adapter));
	}

	private void toggleEmpty(int emptyViewId, boolean hasData)
	{
		// A true hasData hides the empty view, false shows it.
		if (hasData) {
			AppUtil.hideView(this, emptyViewId);
		} else {
			AppUtil.showView(this, emptyViewId);
		}
	}

	/** Called after a script was saved into the library from this screen. */
	public void refreshList(FavoriteLink sel)
	{
		refreshArchives(sel);
		// Only the archives list gets the selection; favourites reload at their stored row.
		refreshFavorites(null);
	}

	public FavoriteLink getAdjacentSelection(FavoriteLink link)
	{
		// Null until the archives adapter exists.
		return (archivesTab.adapter == null) ? null : archivesTab.adapter.getAdjacentSelection(link);
	}

	public void showGroupInfo(FavoriteLink sel)
	{
		refreshArchives(sel);
	}

	public void showChildInfo(FavoriteLink sel)
	{
		refreshFavorites(sel);
	}

	/** Copies an entry into another group. */
	public void copyItem(SkeletonStorage db, String srcFolder, String destFolder, String baseName, int type)
	{
		StorageStatus state = db.getWriteState();
		// The write check comes first; a failed one shows the status and changes nothing.
		if (!state.isSuccessful()) {
			AppUtil.showStatusAlert(this, state, null);
			return;
		}
		db.copyEntry(srcFolder, destFolder, baseName, type);
		// The archives list reloads with the copy selected in its new group; unlike moveItem,
		// favourites are not reloaded.
		refreshArchives(new FavoriteLink(destFolder, baseName, type));
	}

	/** Moves an entry into another group. */
	public void moveItem(SkeletonStorage db, String srcFolder, String destFolder, String baseName, int type)
	{
		StorageStatus state = db.getWriteState();
		if (!state.isSuccessful()) {
			AppUtil.showStatusAlert(this, state, null);
			return;
		}
		db.moveEntry(srcFolder, destFolder, baseName, type);
		refreshArchives(new FavoriteLink(destFolder, baseName, type));
		// A move also reloads the favourites list, after the archives list selects the entry in
		// its new group.
		refreshFavorites(null);
	}

	/** Asks for the group to copy an entry into. */
	public void saveItemToFolder(SkeletonStorage db, DocumentFile item, String srcFolder, LibraryFolder[] folders, String[] names, int index, int type)
	{
		// With no target group an explanation replaces the choice dialog; index is the preselected
		// choice.
		if (folders.length == 0) {
			AppUtil.showConfirmDialog(this, R.string.title_copy_to_empty_target, R.string.msg_copy_to_empty_target, null);
		} else {
			AppUtil.showChoiceDialog(this, R.string.title_copy_to_select_target, R.string.label_copy_to_target_group_label,
					R.string.title_copy_to_target_group_control_prompt, names, index,
					new FolderChoiceListener(this, folders, item, db, type, srcFolder, names), null);
		}
	}

	/** Asks for the group to move an entry into. */
	public void moveItemToFolder(SkeletonStorage db, DocumentFile item, String srcFolder, LibraryFolder[] folders, String[] names, int index, int type)
	{
		if (folders.length == 0) {
			AppUtil.showConfirmDialog(this, R.string.title_move_to_empty_target, R.string.msg_move_to_empty_target, null);
		} else {
			AppUtil.showChoiceDialog(this, R.string.title_move_to_select_target, R.string.label_move_to_target_group_label,
					R.string.title_move_to_target_group_control_prompt, names, index,
					new MoveChoiceListener(this, folders, item, db, type, srcFolder, names), null);
		}
	}

	/** Asks for the group and file name of an export; content is the rendered page. */
	public void showChoiceDialog(LibraryFolder[] folders, String[] names, int index, String name, String content)
	{
		// folders and names are parallel arrays; ExportNameCallback receives the content to write.
		AppUtil.showCheckedDialog(this, names, index, name, new ExportNameCallback(this, folders, content, names), null);
	}

	/** Writes an exported page. */
	public void saveItemWithType(SkeletonStorage db, String folder, String name, String content, String locationLabel)
	{
		// Exported pages are stored as type 8; the toast joins the saved text and locationLabel
		// with a space, and the archives list reloads with the new page selected.
		db.writeEntry(folder, name, 8, content);
		AppUtil.showToast(this, getString(R.string.saved) + " " + locationLabel);
		refreshArchives(new FavoriteLink(folder, name, 8));
	}

	/** Asks for the name of a new group, prefilled with text. */
	public void promptNewGroup(String text)
	{
		// The callback does the storage work; this method only opens the input dialog.
		AppUtil.showCallbackDialog(this, text, new RenameCallback(this), null);
	}

	/** Asks for a group's new name, prefilled with newName. */
	public void promptGroupRename(String oldName, String newName)
	{
		// oldName identifies the group to rename; newName only fills the input.
		AppUtil.showPromptDialog(this, newName, new NameInputCallback(this, oldName), null);
	}

	/** Asks for an entry's new name, prefilled with newName. */
	public void promptRename(LibraryFolder folder, DocumentFile item, String oldName, String newName)
	{
		// oldName, folder and item identify the entry; newName only fills the input.
		AppUtil.showCancelableDialog(this, newName, new ItemNameInputCallback(this, oldName, folder, item), null);
	}
}
