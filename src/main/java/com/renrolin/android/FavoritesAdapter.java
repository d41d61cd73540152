/*
 * Backs a list of favorite files read from the shared SkeletonStorage. loadFavorites fills items
 * and records the read state, and the constructor calls it once. The BaseAdapter overrides draw
 * each row as an icon chosen by source type and a one-line label. openFavorite sends a row to the
 * editor, the analyzer or a file viewer, depending on its type. getPreviousFavorite finds the
 * entry before the one matching a given link, or the entry after it when the match is first.
 */
package com.renrolin.android;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.storage.DocumentFile;
import com.renrolin.android.storage.FavoriteFile;
import com.renrolin.android.storage.FavoriteLink;
import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.android.storage.StorageStatus;
import com.renrolin.android.util.AppUtil;

import java.io.File;

public class FavoritesAdapter extends BaseAdapter {
    // Instance attributes.
    final FavoritesTabFactory host;
    /**
     * Null means unreadable storage or no favorites. It is never an empty array, because
     * loadFavorites stores only non-empty lists, and hasItems relies on that.
     */
    private FavoriteFile[] items = null;
    /**
     * Status of the last storage read. Through getReadState, callers can tell a failed read from
     * an empty list when items is null.
     */
    private StorageStatus readState = null;

    // Constructors.
    public FavoritesAdapter(final FavoritesTabFactory host) {
        this.host = host;

        // Read favorites.
        loadFavorites();
    }

    // Instance methods.
    public FavoriteLink getPreviousFavorite(final FavoriteLink currentFav) {
        // With nothing loaded or no link given, there is no neighbour to return.
        if (!hasItems() || currentFav == null) {
            return null;
        } else {
            final char itemType = currentFav.getType();

            // Only 'I' links are searched. 'G' links and every other type give null.
            if (itemType == 'G') {
                return null;
            } else if (itemType == 'I') {
                int selectedIndex = -1;

                for (int i = 0; i < items.length; i++) {
                    final FavoriteFile favFile = items[i];

                    // A match needs the collection tag equal to the link name and the file name
                    // without extension equal to the link stem, both ignoring case, plus the exact
                    // same kind. The first match wins.
                    if (favFile.getCollectionTag().equalsIgnoreCase(currentFav.getName())
                            && favFile.getNameWithoutExtension().equalsIgnoreCase(currentFav.getStem())
                            && favFile.getType() == currentFav.getKind()) {
                        selectedIndex = i;
                        break;
                    }
                }

                // A link with no loaded match has no neighbour.
                if (selectedIndex == -1) {
                    return null;
                } else {
                    // The first item has no predecessor, so the following one is used instead.
                    if (selectedIndex == 0) {
                        // With items [A, B, C], a match at 0 returns B, a match at 2 returns B,
                        // and a single-item list returns null.
                        if (items.length == 1) {
                            return null;
                        } else {
                            return FavoriteLink.fromFavorite(this.items[1]);
                        }
                    } else {
                        return FavoriteLink.fromFavorite(this.items[selectedIndex - 1]);
                    }
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Clearing items first means a failed read or an empty list leaves the adapter with no rows,
     * never with stale ones.
     */
    public void loadFavorites() {
        // Read favorites.
        items = null;

        final SkeletonStorage storage = SkeletonStorage.getInstance(host.getActivity());
        readState = storage.getReadState();

        // Listing is attempted only on a successful read state. Otherwise readState carries the
        // failure for callers.
        if (readState.isSuccessful()) {
            final FavoriteFile[] filesList = storage.listFavorites();

            if (filesList != null && filesList.length != 0) {
                items = filesList;
            }
        }
    }

    /**
     * Precondition: favorites are loaded and index is a valid position. There is no bounds or null
     * check.
     */
    public void openFavorite(final int index) {
        final MainActivity mainActivity = host.getActivity();
        final DocumentFile sourceDocument = items[index].getSource();
        final String absolutePath = sourceDocument.getAbsolutePath();
        final int documentType = sourceDocument.getType();
        final SkeletonStorage skeletonStorage = SkeletonStorage.getInstance(mainActivity);
        final StorageStatus storageStatus = skeletonStorage.getReadState();

        // Storage is re-checked here rather than trusting the state read at load time.
        if (storageStatus.isSuccessful()) {
            skeletonStorage.isFile2(absolutePath);
            final File fileObject = sourceDocument.getFile();

            // Type 1 opens in the editor and type 2 in the analyzer. Type 8 goes to sendFileUri
            // with its base name when the embedded-browser preference is on, and to openFile
            // otherwise. Any other type does nothing.
            if (documentType == 1) {
                AppUtil.openFileInEditor(mainActivity, fileObject);
            } else if (documentType == 2) {
                AppUtil.openFileInAnalyzer(mainActivity, fileObject);
            } else if (documentType == 8) {
                if (AppPreferences.getInstance(mainActivity).isUseEmbeddedBrowser()) {
                    AppUtil.sendFileUri(mainActivity, sourceDocument.getBaseName(), fileObject);
                } else {
                    AppUtil.openFile(mainActivity, fileObject);
                }
            }
        } else {
            // On an unreadable storage, dismissing the alert reloads both archives and favorites.
            AppUtil.showStatusAlert(mainActivity, storageStatus, new CancelRefreshListener(this, mainActivity));
        }
    }

    public boolean hasItems() {
        return items != null;
    }

    public StorageStatus getReadState() {
        return readState;
    }

    // Overrides BaseAdapter.
    @Override
    public int getCount() {
        // getCount reports 0 while items is null, so the list never asks for positions that do not
        // exist.
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(final int position) {
        return items == null ? null : items[position];
    }

    @Override
    public long getItemId(final int position) {
        // Row ids come from each file's creation id. hasStableIds returning false keeps the list
        // from relying on them across reloads.
        return items == null ? 0L : items[position].getCreationId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // With no items there is no row to build, and getCount of 0 keeps this branch from being
        // reached by the list.
        if (items != null) {
            // Prepare context.
            final MainActivity activity = host.getActivity();

            // Define view if necessary.
            View itemView = convertView;

            // A fresh row is built only when no recycled view is given. It is a 52dp-high
            // horizontal LinearLayout holding an icon and then a label.
            if (convertView == null) {
                final LinearLayout layout = new LinearLayout(activity);
                layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(host.getActivity(), 52)));
                layout.setGravity(Gravity.CENTER_VERTICAL);
                // Blocking descendant focus keeps the icon and label from taking focus, so the row
                // itself receives focus and clicks.
                layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                final ImageView file = new ImageView(activity);
                file.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                file.setPadding(AppUtil.dpToPx(host.getActivity(), 5), 0, 0, 0);
                layout.addView(file);

                final TextView label = new TextView(activity);
                // Zero width with weight 1 gives the label all width left after the icon.
                // Single-line mode with an end ellipsis cuts long names.
                final LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                labelLayoutParams.weight = 1.0f;
                label.setLayoutParams(labelLayoutParams);
                label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                label.setPadding(2, 0, 0, 0);
                label.setSingleLine();
                label.setEllipsize(TextUtils.TruncateAt.END);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
                layout.addView(label);

                itemView = layout;
            }

            // Update child views.
            final LinearLayout layout = (LinearLayout) itemView;
            final int count = layout.getChildCount();

            // Children are told apart by class, so recycled and new rows are refreshed the same
            // way.
            for (int i = 0; i < count; i++) {
                final View childView = layout.getChildAt(i);

                if (childView instanceof ImageView) {
                    final ImageView icon = (ImageView) childView;
                    final int type = items[position].getSource().getType();

                    if (type == 1) {
                        icon.setImageResource(R.drawable.ic_favorites_cdpx);
                    } else if (type == 2) {
                        icon.setImageResource(R.drawable.ic_favorites_anlz);
                    } else if (type == 8) {
                        icon.setImageResource(R.drawable.ic_favorites_htmx);
                    }
                } else if (childView instanceof TextView) {
                    final TextView label = (TextView) childView;
                    final Object displayName = items[position].getSource().getDisplayName();

                    // A display name may be an Integer string resource id, which setText(int)
                    // resolves. Any other object is shown as its String.valueOf text.
                    if (displayName instanceof Integer) {
                        label.setText((Integer) displayName);
                    } else {
                        label.setText(String.valueOf(displayName));
                    }
                }
            }

            // Finish action.
            itemView.setTag("FAVORITES_ITEM_PREFIX_" + position);
            // The tag carries the position after a fixed prefix. For example, row 3 is tagged
            // FAVORITES_ITEM_PREFIX_3.
            return itemView;
        } else {
            return null;
        }
    }
}
