/*
 * Builds the favorites tab and keeps its scroll position across visits. Taps and selection changes
 * store the chosen row as a FavoriteLink in AppPreferences, together with the row's pixel offset
 * for the current orientation. When the tab content is created, RestoreScrollRunnable reads that
 * link back, scrollToFavorite finds the matching row, ScrollPositionRunnable places it, and
 * ListRevealRunnable then shows the list. An empty list shows a message instead.
 */
package com.renrolin.android;

import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.storage.FavoriteFile;
import com.renrolin.android.storage.FavoriteLink;
import com.renrolin.android.storage.StorageStatus;
import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

public class FavoritesTabFactory extends BaseTabFactory {

    //-------------------------------------------------------------
    //-                                                           -
    //-         I N S T A N C E   V A R I A B L E S               -
    //-                                                           -
    //-------------------------------------------------------------
    FavoritesAdapter adapter = null;


//-------------------------------------------------------------
    //-                                                           -
    //-         C O N S T R U C T O R                             -
    //-                                                           -
    //-------------------------------------------------------------
    public FavoritesTabFactory(MainActivity activity) {
        super(activity);
    }

    //-------------------------------------------------------------
    //-                                                           -
    //-         I N S T A N C E   M E T H O D S                   -
    //-                                                           -
    //-------------------------------------------------------------
    public void saveItemPosition(ListView favItemsList, FavoritesAdapter favoritesAdapter, int position) {
        // An empty adapter has no row to store, so the previous target is kept; otherwise position
        // must be a valid adapter index.
        if (favoritesAdapter.getCount() != 0) {
            FavoriteFile favorite = (FavoriteFile) favoritesAdapter.getItem(position);
            FavoriteLink link = FavoriteLink.fromFavorite(favorite);

            // Rows are looked up by a tag of the prefix plus their position, e.g.
            // FAVORITES_ITEM_PREFIX_3 for position 3; when no child carries the tag, the link is
            // stored without an offset.
            View childView = favItemsList.findViewWithTag("FAVORITES_ITEM_PREFIX_" + String.valueOf(position));
            if (childView != null) {
                int top = childView.getTop();
                // The row's top in pixels is stored with the current orientation, so
                // ScrollPositionRunnable reuses the offset only when the orientation matches.
                link.setRange(AppUtil.getOrientation(getActivity()), top);
            }//end if

            AppPreferences appPrefs = AppPreferences.getInstance(getActivity());
            appPrefs.setFavoritesTarget(link);
        }//end if
    }

    public void scrollToFavorite(ListView favItemsList, FavoritesAdapter favoritesAdapter, FavoriteLink fl, boolean doDelay) {
        if (fl != null) {
            char type = fl.getType();
            // Only links of type 'I' are located; a null link, type 'G' or any other type leaves
            // the list where it is.
            if (type != 'G') {
                if (type == 'I') {
                    int index = -1;
                    int count = favoritesAdapter.getCount();
                    for (int i = 0; i < count; i++) {
                        FavoriteFile item = (FavoriteFile) favoritesAdapter.getItem(i);
                        // A match needs an equal collection tag and file stem, ignoring case, and
                        // the same kind; the first matching row wins.
                        if (item.getCollectionTag().equalsIgnoreCase(fl.getName()) && item.getNameWithoutExtension().equalsIgnoreCase(fl.getStem()) && item.getType() == fl.getKind()) {
                            index = i;
                            break;
                        }//end if
                    }//end for

                    // When no row matches, the list keeps its current position.
                    if (index != -1) {
                        Runnable runnable = new ScrollPositionRunnable(this, fl, favItemsList, index);
                        // With doDelay the scroll is posted to the list's queue and runs on a
                        // later turn of the UI thread, after this call returns; otherwise it runs
                        // at once.
                        if (doDelay) {
                            favItemsList.post(runnable);
                        } else {
                            runnable.run();
                        }//end if/else
                    }//end if
                }//end if
            }//end if
        }//end if
    }

    @Override
    public View createTabContent(String tag) {
        MainActivity activity = getActivity();

        AppUtil.isRootActivity(activity);

        View tabContent = AppUtil.inflateLayout(activity, R.layout.filebrowser);

        // Kept in a field because the listeners and runnables reach the adapter through
        // owner.adapter.
        adapter = new FavoritesAdapter(this);

        ListView favItemsList = ViewFinder.findListView(tabContent, R.id.favItemsList);
        favItemsList.setAdapter(adapter);

        // Both listeners store the row through saveItemPosition, so taps and selection changes
        // update the same saved target.
        favItemsList.setOnItemClickListener(new FavoriteItemClickListener(this, favItemsList));
        favItemsList.setOnItemSelectedListener(new FavoriteItemSelectListener(this, favItemsList));

        // Long presses on rows open the activity's context menu.
        activity.registerForContextMenu(favItemsList);

        if (adapter.hasItems()) {
            // Posting is used only on platform versions newer than DONUT; on DONUT and older, the
            // restore runs inline.
            boolean doDelay = AppConstants.sdkVersion > Build.VERSION_CODES.DONUT;

            // This pairs with showViewVisible in ListRevealRunnable, which runs only after the
            // saved position has been applied.
            AppUtil.hideViewInvisibleView(favItemsList);

            Runnable runnable = new RestoreScrollRunnable(this, activity, favItemsList, doDelay);
            if (doDelay) {
                favItemsList.post(runnable);
            } else {
                runnable.run();
            }//end if/else
        } else {
            TextView messageText = ViewFinder.findTextView(tabContent, R.id.noSessionText);

            // With an empty list, the message says there are no favorites when storage was read.
            // Otherwise it names the missing permission, and permission 0 selects noPermissions.
            StorageStatus storageStatus = adapter.getReadState();
            if (storageStatus.isSuccessful()) {
                messageText.setText(R.string.noFavorites);
            } else {
                messageText.setText(storageStatus.getPermission() == 0 ? R.string.noPermissions : R.string.noExternalReadPermissions);
            }//end if/else

            AppUtil.showViewVisible(messageText);
        }//end if

        return tabContent;
    }

}
