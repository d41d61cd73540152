/*
 * Builds the archives tab. It inflates the list layout, attaches an ArchiveAdapter and five
 * listeners, and then either restores the saved expanded groups and scroll target before showing
 * the list, or shows a message chosen from the read status. Expand and collapse events save the
 * set of expanded group names. Clicks and selections save a FavoriteLink with the row's top offset
 * and the orientation. The refreshing flag stops restoreExpandedGroups from triggering saves while
 * it replays the stored state; Java monitors are reentrant, so the nested synchronized call still
 * runs and sees the flag set.
 */
package com.renrolin.android;

import android.os.Build;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.storage.DocumentFile;
import com.renrolin.android.storage.FavoriteLink;
import com.renrolin.android.storage.LibraryFolder;
import com.renrolin.android.storage.StorageStatus;
import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class ArchiveTab extends BaseTabFactory {

	// ===========================================================
	// Fields
	// ===========================================================

	private boolean refreshing = false;
	/**
	 * Package-visible so the listeners and runnables can reach it; null until createTabContent
	 * runs.
	 */
	ArchiveAdapter adapter = null;

	// ===========================================================
	// Constructors
	// ===========================================================

	public ArchiveTab(MainActivity activity) {
		super(activity);
	}

	// ===========================================================
	// Abstract Methods
	// ===========================================================

	@Override
	public View createTabContent(String tag) {

		MainActivity activity = getActivity();
		AppUtil.checkIntegrityB(activity);
		View view = AppUtil.inflateLayout(activity, R.layout.archiveslist);

		adapter = new ArchiveAdapter(this);
		ExpandableListView listView = ViewFinder.findExpandableListView(view, R.id.archive_browser);
		listView.setAdapter(adapter);
		listView.setOnGroupExpandListener(new GroupExpandListener(this, listView));
		listView.setOnGroupCollapseListener(new GroupCollapseListener(this, listView));
		listView.setOnGroupClickListener(new GroupClickListener(this, listView));
		listView.setOnChildClickListener(new ChildClickListener(this, listView));
		listView.setOnItemSelectedListener(new ItemSelectedListener(this, listView));

		// context menus
		activity.registerForContextMenu(listView);

		// With data, the list is hidden while its state is restored and shown again by
		// LayoutReadyRunnable at the end of the chain.
		if (adapter.hasData()) {
			// Above DONUT the restore is queued on the list with post; older versions run it
			// inline. The flag is also passed on, so the later steps are posted too.
			boolean postRestore = (AppConstants.sdkVersion > Build.VERSION_CODES.DONUT) ? true : false;
			AppUtil.hideViewInvisibleView(listView);
			Runnable runnable = new RestoreStateRunnable(this, listView, activity, postRestore);
			if (postRestore) {
				listView.post(runnable);
			} else {
				runnable.run();
			}

		} else {
			TextView emptyView = ViewFinder.findTextView(view, R.id.archive_browser_empty_view);
			StorageStatus state = adapter.getReadState();
			if (state.isSuccessful()) {
				emptyView.setText(R.string.archives_no_shortcuts_message);
			} else {
				// Permission 0 selects the read-access message; any other value selects the
				// no-storage message.
				emptyView.setText((state.getPermission() == 0) ? R.string.error_read_access_message
						: R.string.error_no_storage_available_message);
			}
			AppUtil.showViewVisible(emptyView);
		}

		return view;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public synchronized void saveExpandedGroups(ExpandableListView listView, ArchiveAdapter adapter) {
		// Skipped while restoreExpandedGroups is replaying state. Otherwise each expand or
		// collapse it triggers would overwrite the saved list while the replay is still reading
		// it.
		if (!refreshing) {
			List<String> expandedGroups = new ArrayList<String>();
			int elementCount = adapter.getGroupCount();
			for (int i = 0; i < elementCount; i++) {
				// Names are stored, not indexes, so a saved group is still found by name after the
				// folder list changes.
				if (listView.isGroupExpanded(i))
					expandedGroups.add(adapter.getGroupName(i));
			}
			String[] list = new String[expandedGroups.size()];
			expandedGroups.toArray(list);
			// An empty array is stored when no group is expanded.
			AppPreferences.getInstance(listView.getContext()).setExpandedGroups(list);
		}
	}

	/**
	 * Saves the group as the archives target. The orientation and the row's current top pixel
	 * offset are added only if the tagged row is on screen.
	 */
	public void saveGroupPosition(ExpandableListView listView, ArchiveAdapter adapter, int groupPosition) {
		if (adapter.getGroupCount() != 0) {
			FavoriteLink shortcut = FavoriteLink.fromShortcut((LibraryFolder) adapter.getGroup(groupPosition));
			View view = listView.findViewWithTag(ArchiveAdapter.GROUP_VIEW_TAG_PREFIX + groupPosition);
			if (view != null) {
				shortcut.setRange(AppUtil.getOrientation(this.getActivity()), view.getTop());
			}
			AppPreferences.getInstance(this.getActivity()).setArchivesTarget(shortcut);
		}
	}

	/**
	 * Same as saveGroupPosition but for an entry, found by the row tag built from the group and
	 * child index.
	 */
	public void saveChildPosition(ExpandableListView listView, ArchiveAdapter adapter, int groupPosition, int childPosition) {
		if (adapter.getGroupCount() != 0) {
			FavoriteLink source = FavoriteLink.fromSource(adapter.getGroupName(groupPosition), (DocumentFile) adapter.getChild(groupPosition, childPosition));
			View view = listView.findViewWithTag(ArchiveAdapter.CHILD_VIEW_TAG_PREFIX + groupPosition + "_" + childPosition);
			if (view != null) {
				source.setRange(AppUtil.getOrientation(this.getActivity()), view.getTop());
			}
			AppPreferences.getInstance(this.getActivity()).setArchivesTarget(source);
		}
	}

	/**
	 * Finds the saved target by case-insensitive name, or for an item by name, base name and type.
	 * It converts the match to a flat list position and scrolls there. A null position or no match
	 * does nothing.
	 */
	public void restorePosition(ExpandableListView listView, ArchiveAdapter adapter, FavoriteLink position, boolean delayed) {
		if (position != null) {
			if (position.getType() == 'G') {
				int elementCount = adapter.getGroupCount();
				int matchingGroupIndex = -1;
				for (int groupIndex = 0; groupIndex < elementCount; groupIndex++) {
					if (adapter.getGroupName(groupIndex).equalsIgnoreCase(position.getName())) {
						matchingGroupIndex = groupIndex;
						break;
					}
				}
				if (matchingGroupIndex != -1) {
					int flatPosition = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(matchingGroupIndex));
					Runnable runnable = new GroupScrollRunnable(this, position, listView, flatPosition);
					if (delayed) {
						listView.post(runnable);
					} else {
						runnable.run();
					}
				}
			} else if (position.getType() == 'I') {
				int elementCount = adapter.getGroupCount();
				int matchingChildIndex = -1;
				int matchingGroupIndex = -1;
				for (int groupIndex = 0; groupIndex < elementCount; groupIndex++) {
					if (adapter.getGroupName(groupIndex).equalsIgnoreCase(position.getName())) {
						int childCount = adapter.getChildrenCount(groupIndex);
						for (int childIndex = 0; childIndex < childCount; childIndex++) {
							DocumentFile entry = (DocumentFile) adapter.getChild(groupIndex, childIndex);
							if (entry.getBaseName().equalsIgnoreCase(position.getStem()) && entry.getType() == position.getKind()) {
								matchingChildIndex = childIndex;
								matchingGroupIndex = groupIndex;
								break;
							}
						}
						if (matchingGroupIndex != -1) {
							break;
						}
					}
				}
				if (matchingGroupIndex != -1) {
					// The group is expanded first so the child has a position in the flat list.
					if (!listView.isGroupExpanded(matchingGroupIndex))
						listView.expandGroup(matchingGroupIndex);
					int flatPosition = listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(matchingGroupIndex, matchingChildIndex));
					Runnable runnable = new ChildScrollRunnable(this, position, listView, flatPosition);
					if (delayed) {
						listView.post(runnable);
					} else {
						runnable.run();
					}
				}
			}
		}
	}

	/**
	 * A missing or empty saved list collapses every group. Otherwise each group is expanded
	 * exactly when its name is in the list, ignoring case, and it is toggled only when its current
	 * state differs.
	 */
	public synchronized void restoreExpandedGroups(ExpandableListView listView, ArchiveAdapter adapter) {
		// Set before any expand or collapse, so the listeners' calls to saveExpandedGroups return
		// without saving.
		refreshing = true;
		String[] list = AppPreferences.getInstance(listView.getContext()).getExpandedGroups();
		int elementCount = adapter.getGroupCount();
		for (int groupIndex = 0; groupIndex < elementCount; groupIndex++) {
			if (list == null || list.length == 0) {
				if (listView.isGroupExpanded(groupIndex))
					listView.collapseGroup(groupIndex);
			} else {
				String name = adapter.getGroupName(groupIndex);
				boolean expand = false;
				int inner = list.length;
				for (int innerIndex = 0; innerIndex < inner; innerIndex++) {
					if (name.equalsIgnoreCase(list[innerIndex]))
						expand = true;
				}
				if (listView.isGroupExpanded(groupIndex) != expand) {
					if (expand)
						listView.expandGroup(groupIndex);
					else
						listView.collapseGroup(groupIndex);
				}
			}
		}
		refreshing = false;
	}
}
