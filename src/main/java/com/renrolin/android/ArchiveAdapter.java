/*
 * Backs the archives expandable list. load() reads the folder list from SkeletonStorage and the
 * entries of each folder, and keeps them in two parallel arrays where children[i] belongs to
 * groups[i]. The list calls the interface methods, which build 52dp rows in code and refill
 * recycled rows by scanning their child views. Each row is tagged with its position so ArchiveTab
 * can find it again with findViewWithTag. openChild opens a clicked entry according to its type,
 * and getAdjacentSelection works out the item shown just above a stored selection. A failed or
 * empty read leaves both arrays null, and the list accessors then report an empty list.
 */
package com.renrolin.android;

import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.storage.DocumentFile;
import com.renrolin.android.storage.FavoriteLink;
import com.renrolin.android.storage.LibraryFolder;
import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.android.storage.StorageStatus;
import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

import java.io.File;

public class ArchiveAdapter extends BaseExpandableListAdapter {

	/**
	 * Group rows are tagged with prefix plus group index. Child rows and their checkboxes are
	 * tagged with prefix plus group, "_" and child index, so group 2, child 5 gives
	 * ARCHIVES_CHILD_PREFIX_2_5.
	 */
	public static final String GROUP_VIEW_TAG_PREFIX = "ARCHIVES_GROUP_PREFIX_";
	public static final String CHILD_VIEW_TAG_PREFIX = "ARCHIVES_CHILD_PREFIX_";
	public static final String FAVORITE_STAR_TAG = "ARCHIVES_LIST_FAV_STAR_";
	/**
	 * Tags that tell the two TextViews of a group row apart when a recycled row is refilled.
	 */
	private static final String GROUP_NAME = "GROUP_NAME";
	private static final String GROUP_CHILD_COUNT = "GROUP_CHILD_COUNT";
	/**
	 * Both arrays stay null until load finds at least one folder; children has the same length and
	 * order as groups.
	 */
	private LibraryFolder[] groups = null;
	private DocumentFile[][] children = null;
	/**
	 * Result of the last load, kept so ArchiveTab can choose the message for the empty view.
	 */
	private StorageStatus readState = null;

	final ArchiveTab owner;

	/**
	 * Loads right away, so data is already in place when ArchiveTab sets the adapter on the list.
	 */
	public ArchiveAdapter(ArchiveTab owner) {
		super();
		this.owner = owner;
		load();
	}

	/**
	 * Returns a link to the item just above currentSelection. It returns null when there is no
	 * data, no selection, or the selection can no longer be found; names are compared ignoring
	 * case.
	 */
	public FavoriteLink getAdjacentSelection(FavoriteLink currentSelection) {
		FavoriteLink replacementSelection = null;
		if (!hasData()) {
			return null;
		}
		if (currentSelection == null) {
			return null;
		}
		final char type = currentSelection.getType();
		// Group selection: the first group is replaced by the second group, or by null if it is
		// the only one. Any other group is replaced by the previous group, or by that group's last
		// entry when its name is in the saved expanded list and it has entries. For example, with
		// groups A, B, C, selection B and A expanded with 3 entries, the result is A's third
		// entry.
		if (type == 'G') {
			// find the matching group
			int matchingGroupIndex = -1;
			for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
				if (groups[groupIndex].getName().equalsIgnoreCase(currentSelection.getName())) {
					// (re)found it
					matchingGroupIndex = groupIndex;
					break;
				}
			}
			if (matchingGroupIndex == -1) {
				return null;
			}
			// we have an immediate result here
			if (matchingGroupIndex == 0) {
				if (groups.length == 1) {
					return null;
				}
				replacementSelection = FavoriteLink.fromShortcut(groups[1]);
			} else {
				String replacementGroup = groups[matchingGroupIndex - 1].getName();
				// Expansion is read from the saved preference list, not from the list view's
				// current state.
				String[] groupsList = AppPreferences.getInstance(this.owner.getActivity()).getExpandedGroups();
				boolean expanded = false;
				if (groupsList != null) {
					for (int groupIndex = 0; groupIndex < groupsList.length; groupIndex++) {
						if (replacementGroup.equalsIgnoreCase(groupsList[groupIndex])) {
							expanded = true;
							break;
						}
					}
				}
				if (expanded) {
					final DocumentFile[] elements = children[matchingGroupIndex - 1];
					if (elements == null || elements.length == 0) {
						replacementSelection = new FavoriteLink(replacementGroup);
					} else {
						replacementSelection = FavoriteLink.fromSource(replacementGroup, elements[elements.length - 1]);
					}
				} else {
					replacementSelection = new FavoriteLink(replacementGroup);
				}
			}
		} else if (type == 'I') {
			// find the matching child
			int matchingChildIndex = -1;
			int matchingGroupIndex = -1;
			// Item selection: the group is matched by name, then the entry by base name and type.
			// The first entry is replaced by its own group, and any other entry by the entry
			// before it, so index 3 gives index 2.
			for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
				if (groups[groupIndex].getName().equalsIgnoreCase(currentSelection.getName())) {
					int count = children[groupIndex].length;
					for (int childIndex = 0; childIndex < count; childIndex++) {
						DocumentFile element = children[groupIndex][childIndex];
						if (element.getBaseName().equalsIgnoreCase(currentSelection.getStem()) && element.getType() == currentSelection.getKind()) {
							// (re)found it
							matchingGroupIndex = groupIndex;
							matchingChildIndex = childIndex;
							break;
						}
					}
					// Stops the outer loop once the entry is found; otherwise the search goes on
					// to later groups.
					if (matchingGroupIndex != -1) {
						break;
					}
				}
			}
			if (matchingGroupIndex == -1) {
				return null;
			}
			// we have an immediate result here
			if (matchingChildIndex == 0) {
				replacementSelection = FavoriteLink.fromShortcut(groups[matchingGroupIndex]);
			} else {
				replacementSelection = FavoriteLink.fromSource(groups[matchingGroupIndex].getName(), children[matchingGroupIndex][matchingChildIndex - 1]);
			}
		}
		// A selection of any other type leaves the result null.
		return replacementSelection;
	}

	/**
	 * Bounds-checked: returns null when there is no data or the index is out of range.
	 */
	public String getGroupName(int groupIndex) {
		return (groups != null && groupIndex >= 0 && groupIndex < groups.length) ? groups[groupIndex].getName() : null;
	}

	/**
	 * Clears the old data first, so a failed or empty read leaves hasData() false instead of
	 * showing stale rows.
	 */
	public void load() {
		this.groups = null;
		this.children = null;
		// load the storage
		final SkeletonStorage storage = SkeletonStorage.getInstance(this.owner.getActivity());
		// we need to access the storage, verify the permission
		this.readState = storage.getReadState();
		// Entries are read only when the read state reports success; otherwise readState alone
		// records why.
		if (readState.isSuccessful()) {
			final LibraryFolder[] groupsList = storage.listValidEntries();
			final DocumentFile[][] childrenList = new DocumentFile[groupsList.length][];
			final int elementCount = groupsList.length;
			for (int i = 0; i < elementCount; i++) {
				childrenList[i] = storage.listEntries(groupsList[i].getName(), 11);
			}
			// The arrays are published only when at least one folder exists.
			if (groupsList != null && groupsList.length != 0) {
				this.groups = groupsList;
				this.children = childrenList;
			}
		}
	}

	public boolean hasData() {
		return groups != null;
	}

	public StorageStatus getReadState() {
		return this.readState;
	}

	/**
	 * Needs loaded data and valid positions, because it indexes the arrays directly. It checks the
	 * read state again on each open. On failure it shows a status alert whose button clears the
	 * activity's info panes.
	 */
	public void openChild(int groupPosition, int childPosition) {
		MainActivity activity = this.owner.getActivity();
		String groupName = this.groups[groupPosition].getName();
		DocumentFile source = this.children[groupPosition][childPosition];
		String childName = source.getBaseName();
		int childType = source.getType();
		SkeletonStorage storage = SkeletonStorage.getInstance(activity);
		StorageStatus state = storage.getReadState();
		if (!state.isSuccessful()) {
			AppUtil.showStatusAlert(activity, state, new AccountDialogListener(this, activity));
		} else {
			storage.entryExists(groupName, childName, childType);
			File file = source.getFile();
			// Opens by entry type: 1 in the editor, 2 in the analyzer. Type 8 goes through
			// sendFileUri when the embedded browser preference is set and through openFile
			// otherwise. Any other type does nothing.
			if (childType == 1) {
				AppUtil.openFileInEditor(activity, file);
			} else if (childType == 2) {
				AppUtil.openFileInAnalyzer(activity, file);
			} else if (childType == 8) {
				if (AppPreferences.getInstance(activity).isUseEmbeddedBrowser()) {
					AppUtil.sendFileUri(activity, childName, file);
				} else {
					AppUtil.openFile(activity, file);
				}
			}
		}
	}

	// interface methods

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Only null-checked; the positions must be valid.
		return (children == null) ? null : children[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The entry's timestamp serves as the child id.
		return (children == null) ? 0 : children[groupPosition][childPosition].getTimestamp();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View row, ViewGroup parent) {
		if (children == null) {
			return null;
		}
		MainActivity activity = this.owner.getActivity();
		// A row is built only when no recycled one is passed in: an icon, a label that takes the
		// remaining width (width 0, weight 1), and the checkbox inflated from simplecheckbox.
		if (row == null) {
			LinearLayout layout = new LinearLayout(activity);
			row = layout;
			layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, AppUtil.dpToPx(this.owner.getActivity(), 52)));
			layout.setGravity(Gravity.CENTER_VERTICAL);
			// Keeps the checkbox and label from taking focus, so focus and selection land on the
			// row itself.
			layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			ImageView imageView = new ImageView(activity);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			imageView.setPadding(AppUtil.dpToPx(this.owner.getActivity(), 16), 0, 0, 0);
			layout.addView(imageView);
			TextView label = new TextView(activity);
			LinearLayout.LayoutParams labelLayout = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			labelLayout.weight = 1;
			label.setLayoutParams(labelLayout);
			label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			label.setPadding(2, 0, 0, 0);
			label.setSingleLine();
			label.setEllipsize(TruncateAt.END);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			layout.addView(label);
			CheckBox checkBox = (CheckBox) AppUtil.inflateLayout(activity, R.layout.simplecheckbox);
			LinearLayout.LayoutParams boxLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			boxLayout.setMargins(5, 0, 10, 0);
			checkBox.setLayoutParams(boxLayout);
			layout.addView(checkBox);

			// Only above DONUT, and posted to run later on the UI thread rather than inside
			// getChildView.
			if (AppConstants.sdkVersion > Build.VERSION_CODES.DONUT) {
				layout.post(new HitAreaExpander(this, checkBox, layout));
			}
		}

		// we can assume layout is used
		final LinearLayout layout = (LinearLayout) row;
		// The refill runs for new and recycled rows alike. Children are matched by class, and
		// CheckBox is tested before TextView because CheckBox extends TextView.
		String groupName = this.groups[groupPosition].getName();
		DocumentFile source = this.children[groupPosition][childPosition];
		String childName = source.getBaseName();
		int sourceType = source.getType();
		int elementCount = layout.getChildCount();
		for (int i = 0; i < elementCount; i++) {
			View view = layout.getChildAt(i);
			// the horizontal layout has exactly an image, text and checkbox child
			if (view instanceof ImageView) {
				ImageView imageView = (ImageView) view;
				// The icon is set only for types 1, 2 and 8.
				if (sourceType == 1) {
					imageView.setImageResource(R.drawable.file_anlz);
				} else if (sourceType == 2) {
					imageView.setImageResource(R.drawable.file_peaf);
				} else if (sourceType == 8) {
					imageView.setImageResource(R.drawable.file_link);
				}
			} else if (view instanceof CheckBox) {
				CheckBox checkBox = (CheckBox) view;
				checkBox.setTag(FAVORITE_STAR_TAG + groupPosition + "_" + childPosition);
				// The favourite state is read from storage on every bind. A new listener is
				// attached each time, so a recycled checkbox acts on the entry it now shows.
				checkBox.setChecked(SkeletonStorage.getInstance(activity).isFavorite(groupName, childName, sourceType));
				checkBox.setOnClickListener(new FavoriteToggleListener(this, checkBox, activity, groupName, childName, sourceType));
			} else if (view instanceof TextView) {
				TextView label = (TextView) view;
				Object displayName = source.getDisplayName();
				// An Integer display name is treated as a string resource id; anything else is
				// shown through String.valueOf.
				if (displayName instanceof Integer) {
					label.setText(((Integer) displayName).intValue());
				} else {
					label.setText(String.valueOf(displayName));
				}
			}
		}
		// The tag lets saveChildPosition find this row to record its top offset.
		layout.setTag(CHILD_VIEW_TAG_PREFIX + groupPosition + "_" + childPosition);
		return layout;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.children == null ? 0 : children[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Bounds-checked like getGroupName: null when out of range or when there is no data.
		return (groups != null && groupPosition >= 0 && groupPosition < groups.length) ? groups[groupPosition] : null;
	}

	@Override
	public int getGroupCount() {
		return this.groups == null ? 0 : groups.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The folder timestamp serves as the group id; 0 when out of range.
		return (groups != null && groupPosition >= 0 && groupPosition < groups.length) ? groups[groupPosition].getTimestamp() : 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View row, ViewGroup parent) {
		if (groups == null || groupPosition < 0 || groupPosition >= groups.length) {
			return null;
		}
		MainActivity activity = this.owner.getActivity();
		// The group row has a bold name with 36dp left padding that fills the width, and a
		// right-aligned child count.
		if (row == null) {
			LinearLayout layout = new LinearLayout(activity);
			row = layout;
			layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, AppUtil.dpToPx(this.owner.getActivity(), 52)));
			layout.setGravity(Gravity.CENTER_VERTICAL);
			TextView nameLabel = new TextView(activity);
			LinearLayout.LayoutParams groupNameLayout = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			groupNameLayout.weight = 1;
			nameLabel.setLayoutParams(groupNameLayout);
			nameLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			nameLabel.setPadding(AppUtil.dpToPx(this.owner.getActivity(), 36), 0, 0, 0);
			nameLabel.setSingleLine();
			nameLabel.setEllipsize(TruncateAt.END);
			nameLabel.setTypeface(null, Typeface.BOLD);
			nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			nameLabel.setTag(GROUP_NAME);
			layout.addView(nameLabel);
			TextView childCountLabel = new TextView(activity);
			LinearLayout.LayoutParams childCountLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			childCountLabel.setLayoutParams(childCountLayout);
			childCountLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			childCountLabel.setPadding(2, 0, AppUtil.dpToPx(activity, 5), 0);
			childCountLabel.setSingleLine();
			childCountLabel.setEllipsize(TruncateAt.END);
			childCountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			childCountLabel.setTag(GROUP_CHILD_COUNT);
			layout.addView(childCountLabel);
		}

		// we can assume layout is used
		final LinearLayout layout = (LinearLayout) row;
		final int elementCount = layout.getChildCount();
		for (int i = 0; i < elementCount; i++) {
			View view = layout.getChildAt(i);
			if (view instanceof TextView) {
				TextView label = (TextView) view;
				// Both labels are TextViews, so the tags set when the row was built tell them
				// apart.
				if (GROUP_NAME.equals(label.getTag())) {
					Object displayValue = groups[groupPosition].getDisplayValue();
					if (displayValue instanceof Integer) {
						label.setText(((Integer) displayValue).intValue());
					} else {
						label.setText(String.valueOf(displayValue));
					}
				} else if (GROUP_CHILD_COUNT.equals(label.getTag())) {
					int childCount = this.children[groupPosition].length;
					// Zero entries shows the empty string; otherwise the count fills the
					// child_count format, so 4 entries formats that string with 4.
					if (childCount == 0) {
						label.setText(R.string.child_count_empty);
					} else {
						label.setText(String.format(ViewFinder.getString2(activity, R.string.child_count), childCount));
					}
				}
			}
		}
		// The tag lets saveGroupPosition find this row with findViewWithTag.
		layout.setTag(GROUP_VIEW_TAG_PREFIX + groupPosition);
		return layout;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are timestamps, and the list is told not to rely on them across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every entry is selectable, so taps reach ChildClickListener.
		return true;
	}
}
