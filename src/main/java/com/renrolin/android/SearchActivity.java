package com.renrolin.android;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrolin.android.dialog.OptionsMenuToggle;
import com.renrolin.android.lifecycle.ActivityHelper;
import com.renrolin.android.reporting.ErrorReporter;
import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;
import com.renrolin.common.HttpRequest;
import com.renrolin.common.RegexEngine;
import com.renrolin.common.RegexPattern;
import com.renrolin.common.SearchResult;
import com.renrolin.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A {@link Activity} that shows the search results for a query.
 */
public class SearchActivity extends Activity {

    /**
     * Keyword mark pattern.
     */
    private static final RegexPattern HIGHLIGHT_PATTERN =
            RegexEngine.getInstance().compile("<em>([\\S\\s]+?)</em>");

    /**
     * The state object to persist between config changes.
     */
    Object retainedState = null;

    /**
     * True while loading items.
     */
    boolean loading = false;
    
    /**
     * Position of the row whose detail is being fetched, or -1.
     */
    int fetchingPosition = -1;

    /**
     * Result of the options menu toggle setup.
     */
    boolean nightMode = false;
    
    /**
     * Get the query string from the launch intent.
     * 
     * @return The query string.
     */
    private String getQuery() {
        // If no extra is given, the string is empty.
        String query = getIntent().getStringExtra(
                AppUtil.decryptRsa(this,
                "R6qGy1yf5XMbINqQPjDuEI2Qo5Q/kAxWsAkga0yxwK04nYcCouUZ2FLcwGA6fz3G3n15G1ZoZfxR2z7Oi4d8A8P1TP44XPM/AN9fIs5OoXqRWP2BVNh3NQfaxOks40umjXZTngutl9qo83rx9+6qB0LMDFbd3hpiLnx7ipL/8mQH5YofUhzw/vAM6dcRyvoP8D7YovpJAt925fBT05HYtwRPFiHP0LNP44MGYQ/CxmiB9BlI03HbniqLagb7Y9Z91oVb7yRgLOeRkJAwZ9Mg5rCZu7GANxrfIIXWdorsHrg3HxdsKSxwWXcxQemSJm0xfUv2OJm7EiV1L9CG28x0vQ=="));
        // A missing extra becomes "", and surrounding whitespace is trimmed, so callers never get
        // null and the query sent to the server has no stray spaces.
        return ((query == null) ? "" : query.trim());
    }

    /**
     * Handles a context menu action for a single result item.
     *
     * @param list The result list.
     * @param adapter The result adapter.
     * @param position The list position of the current item.
     */
    private void handleContextAction(
            final ListView list, final SearchResultAdapter adapter, final int position) {
        // Pass the call directly to the adapter,
        // the current activity is not needed here.
        adapter.loadVsc(list, position);
    }

    /**
     * Starts the search.
     */
    private void startSearch(final String query) {
        // The wait layout stays up until the search handler delivers a result; the list and
        // message views are read only after that.
        setContentView(R.layout.searchwait);

        // Handle the progress layout after a short delay.
        LinearLayout progress =
                ViewFinder.findLinearLayout(this,R.id.searchProgress);
        // postDelayed queues the runnable on the UI thread; the delay is 300 milliseconds.
        progress.postDelayed(
                new LayoutHideRunnable(this, progress), 300);

        // Initialize the cancel now so there is some feedback for long delays.
        Button cancel = ViewFinder.findButton(this,R.id.searchCancel);
        cancel.setOnClickListener(new FinishClickListener(this));

        // Result will be returned via Handler to the UI thread.
        Handler handler = new Handler(new SearchResultHandler(this, query));

        // Start the server call.
        Thread thread = new Thread(new SearchTask(this, query, handler));
        // This plain thread is not tied to the activity lifecycle, so a rotation or finish does
        // not stop the request.
        thread.start();
    }

    /**
     * Shows the results as a list or a single info message.
     *
     * @param query The search query.
     * @param outcome The outcome status: has results, no results or failed.
     * @param items The result items.
     * @param result The network response.
     */
    final void showResults(
            final String query, final String outcome, final List items, final SearchResult result) {
        // Make sure the user knows what this list is about.
        TextView prompt = ViewFinder.findTextView(this,R.id.searchPrompt);
        prompt.setText(query);

        ListView list = ViewFinder.findListView(this,R.id.searchResult);
        TextView message = ViewFinder.findTextView(this,R.id.searchMessage);

        // Exactly three outcome strings are accepted; any other value reaches the RuntimeException
        // below.
        if ("SEARCH_HAS_RESULTS".equals(outcome)) {
            // Success. The list view is enabled in any case.
            // The message view can be removed.
            AppUtil.showViewVisible(list);
            AppUtil.hideGone(message);

            SearchResultAdapter adapter = new SearchResultAdapter(this, items);
            View footer = adapter.createFooterView();
            // A footer must be added before setAdapter() to be usable later.
            list.addFooterView(footer);
            list.setAdapter(adapter);
            // Adding the footer before setAdapter makes ListView wrap the adapter for header and
            // footer support, and removing the footer keeps that wrapper. The scroll listener can
            // then add the footer back, and the context menu code has to unwrap the adapter.
            list.removeFooterView(footer);
            list.setOnScrollListener(new SearchScrollListener(
                    this, adapter, list, footer, items, query));
            // Set item click reaction.
            list.setOnItemClickListener(new ResultClickListener(
                    this, adapter, list));
            // Set long click context menu.
            registerForContextMenu(list);
        }
        else {
            // No list to display, message needed.
            AppUtil.hideGone(list);
            AppUtil.showViewVisible(message);
            if ("SEARCH_HAS_NO_RESULTS".equals(outcome)) {
                message.setText(R.string.result_none);
            }
            else if ("SEARCH_FAILED".equals(outcome)) {
                // Network problems get a special message.
                if (result.isNetworkFailure()) {
                    message.setText(AppUtil.formatResourceString(this,
                         R.string.result_failed, R.string.result_internet));
                }
                else {
                    // Append short status info.
                    message.setText(AppUtil.buildStatusMessage(
                            this, R.string.result_failed, result));
                }
            }
            else {
                // Programmatic error: unknown status.
                throw new RuntimeException();
            }
        }
        // Button label and action is always the same.
        Button back = ViewFinder.findButton(this,R.id.searchBack);
        back.setOnClickListener(new CloseClickListener2(this));
        // The back button gets the focus.
        back.requestFocus();

        // Called last, after every view and listener is set up.
        ActivityHelper.attach(this);
    }

    /**
     * Shows the meta data of a result item in a list dialog.
     *
     * @param item The clicked list item.
     */
    private void shareItem(final JSONObject item) {
        // Get the cleaned item title.
        String message = stripEmTags(item.optString("targetTitle"));
        // Names and values of the detail items.
        String[] names = ViewFinder.getStringArray2(this,R.array.result_item);
        // The order of these values must match the labels in R.array.result_item: comment,
        // footnote, publisher, publish time.
        String comment = stripEmTags(item.optString("targetComment"));
        String footnote = stripEmTags(item.optString("targetFootnote"));
        String publisher = item.optString("publisher");
        long publishTime = item.optLong("publishTime");
        List<String> metas = new ArrayList<String>();
        metas.add(comment);
        metas.add(footnote);
        metas.add(publisher);
        // optLong returns 0 for a missing key, so an absent publish time shows as an empty string.
        metas.add(publishTime == 0 ? "" : 
                AppUtil.formatMillis(publishTime));

        AppUtil.showDefaultListDialog(
                this, message, names, metas.toArray(new String[metas.size()]), null);
    }

    /**
     * Loads the details of a result item.
     *
     * @param id The item id.
     * @return The response with the item's details.
     */
    static SearchResult loadDetail(final long id) {
        // For example, id 42 turns "[id]" in the template into "42".
        String url = AppConstants.s_DETAIL_URL.replace(
                "[id]", String.valueOf(id));
        return HttpRequest.createDefault().fetch(url, null, false);
    }

    /**
     * Queries result pages. A null page selects the first page URL.
     *
     * @param search The search text.
     * @param page The result page, or null.
     */
    static SearchResult searchPage(final String search, final Integer page) {
        // A null page uses the home URL, and both URLs get "[content]" replaced. Uri.encode
        // escapes the search text, for example "a b" becomes "a%20b". Page 2 fills "[page]" with
        // "2".
        final String url = ((page == null) ? AppConstants.s_HOME_URL :
                AppConstants.s_PAGE_URL.replace("[page]", String.valueOf(page))).replace("[content]", Uri.encode(search));
        return HttpRequest.createDefault().fetch(url, null, false);
    }

    /**
     * Removes marker tags from the string.
     *
     * @param s The string to clean.
     * @return The cleaned string.
     */
    private String stripEmTags(final String s) {
        // Empty input is returned unchanged. The lazy match keeps marks separate, so "<em>a</em>
        // and <em>b</em>" becomes "a and b"; [\S\s] also matches across newlines.
        return (StringUtils.isEmpty(s)) ? s :
                RegexEngine.getInstance().replaceAll(s, HIGHLIGHT_PATTERN, "$1");
    }
    
    /**
     * Resets the search request.
     */
    private void resetSearch() {
    	// Clear the retained state first, so a rotation during the new search starts a fresh
    	// search instead of restoring the old results.
    	retainedState = null;
    	loading = false;
    	fetchingPosition = -1;
    	startSearch(getQuery());
    }
    
    //
    // Context menu for long presses on result items.
    //

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // Need adapter of long-pressed list item.
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        ListView list = ViewFinder.findListView(this,R.id.searchResult);
        SearchResultAdapter adapter =
                (SearchResultAdapter) AppUtil.unwrapAdapter(list);
        // The menu info is an AdapterContextMenuInfo because the context menu was registered on a
        // ListView.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

        JSONObject match = (JSONObject) adapter.getItem(position);
        // Items without data take no action and fall through to super.
        if (match != null) {
            switch (item.getItemId()) {
                case R.id.menuSearchShow:
                    handleContextAction(list, adapter, position);
                    return true;
                case R.id.menuSearchSend:
                    shareItem(match);
                    return true;
                default: break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(final Bundle saved) {
        super.onCreate(saved);

        AppUtil.checkCertNotBefore(this);
        // Set up the options menu toggle button (if supported).
        nightMode = OptionsMenuToggle.requestWindowFeatureIfSupported(this);
        // Get the query string from the launch intent.
        String query = getQuery();

        // Try to recover the previous state.
        retainedState = getLastNonConfigurationInstance();
        // Both branches call setContentView only after the window feature request above, which
        // Android requires to come first.
        if (retainedState == null) {
            // Create all views and start the network actions.
            startSearch(query);
        }
        else {
            // Fill the views from the retained state.
            Object[] retained = (Object[]) retainedState;
            // The retained array holds the outcome, items and result at indexes 0, 1 and 2;
            // whoever stores it must keep this order.
            String outcome = (String) retained[0];
            List items = (List) retained[1];
            SearchResult result = (SearchResult) retained[2];
            // Create all views.
            setContentView(R.layout.searchlist);
            // Call the toggle setup *AFTER* setContentView().
            OptionsMenuToggle.setupToggle(this, nightMode);

            // Rebuilding from the retained state avoids a second network call after a
            // configuration change.
            showResults(query, outcome, items, result);
        }
    }

    @Override
    public void onCreateContextMenu(
            final ContextMenu menu, final View list, final ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, list, menuInfo);
        // Get the long-clicked list item.
        SearchResultAdapter adapter =
                (SearchResultAdapter) AppUtil.unwrapAdapter((ListView) list);
        // The position refers to the unwrapped adapter; a null item gets no menu.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        JSONObject item = (JSONObject) adapter.getItem(position);
        // Only add menu items if the item exists.
        if (item != null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.popup_result, menu);
            String noteExcerpt = stripEmTags(item.optString("targetTitle"));
            menu.setHeaderTitle(noteExcerpt);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.alarmlist, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Defaults to true; only unknown ids ask the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menuReload:
                resetSearch();
                break;
            case R.id.menuSettings:
                AppUtil.openSettings(this);
                break;
            case R.id.menuReporter:
                AppUtil.showHelp(this);
                break;
            case R.id.menuAbout:
                AppUtil.showAbout(this);
                break;
            case R.id.menuPermissions:
                AppUtil.checkAndShowDialog(this);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onOptionsMenuClosed(final Menu menu) {
        // Restore the button appearance.
        OptionsMenuToggle.setToggleUnchecked(this);
        super.onOptionsMenuClosed(menu);
    }
    
    @Override
    protected void onPause() {
        ErrorReporter.endSession(this);
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
    	// Make sure the "hidden" buttons are hidden.
        MenuItem menuLater = menu.findItem(R.id.menuLater);
        // Both ids must exist in R.menu.alarmlist, otherwise findItem returns null and this line
        // throws.
        menuLater.setVisible(false);
        MenuItem menuLabels = menu.findItem(R.id.menuLabels);
        menuLabels.setVisible(false);
        // Display the button in the checked state.
        OptionsMenuToggle.setToggleChecked(this);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with endSession in onPause, so each visible period is one session.
        ErrorReporter.startSession(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returns the same object onCreate reads back; null makes the next instance start a new
        // search.
        return retainedState;
    }
}
