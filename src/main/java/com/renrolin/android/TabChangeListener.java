/*
 * On each tab change, hides the keyboard and stores the new tab's index with setMainActivityTab.
 */
package com.renrolin.android;

import android.widget.TabHost;

import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.util.AppUtil;

/**
 * Listener for tab changes.
 */
class TabChangeListener implements TabHost.OnTabChangeListener {
    final MainActivity activity;
    private final TabHost tabHost;
    private final AppPreferences tabSwitcher;

    TabChangeListener(MainActivity activity, TabHost tabHost, AppPreferences tabSwitcher) {
        this.activity = activity;
        this.tabHost = tabHost;
        this.tabSwitcher = tabSwitcher;
    }

    @Override
    public void onTabChanged(String tabId) {
        AppUtil.hideKeyboard(tabHost);
        // The index is the position of tabId in MainActivity.tabTags. The first match is stored,
        // and an unknown id stores nothing.
        for (int i = 0; i < MainActivity.tabTags.length; i++) {
            if (MainActivity.tabTags[i].equals(tabId)) {
                tabSwitcher.setMainActivityTab(i);
                break;
            }
        }
    }
}
