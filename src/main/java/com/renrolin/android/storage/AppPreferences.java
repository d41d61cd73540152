/*
 * Process-wide store for the app's settings, kept in the application's default SharedPreferences.
 * getInstance creates the one instance on its first call and keeps that caller's application
 * context. Private typed put and get helpers back every public setter and getter, and each setter
 * commits its single value at once. When a key is absent, getters return a default, some fixed and
 * some read from boolean or string resources, so they give an answer before any setter has run.
 */
package com.renrolin.android.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renrolin.android.R;
import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;
import com.renrolin.common.RegexEngine;
import com.renrolin.common.StringUtils;

public class AppPreferences {

    private static AppPreferences instance = null;

    /**
     * Application context taken on the first getInstance call and held for as long as the static
     * instance lives, so no Activity is kept by it.
     */
    private Context context = null;

    private AppPreferences() {
        super();
    }

    /**
     * Only the first call's context is used, and later arguments are ignored. That first call
     * needs a non-null context, because getApplicationContext is called on it.
     */
    public static synchronized AppPreferences getInstance(final Context context) {
        if (instance == null) {
            instance = new AppPreferences();
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * commit writes the change before returning, so the value is stored by the time the public
     * setter returns; the same holds for every put helper.
     */
    private void putInt(final String key, final int value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private void putLong(final String key, final long value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private void putString(final String key, final String value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.commit();
    }

    private int getInt(final String key, final int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    private long getLong(final String key, final long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    private String getString(final String key, final String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    private void putBoolean(final String key, final boolean value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private boolean getBoolean(final String key, final boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    /**
     * Looked up on each access rather than kept in a field; every lookup is made with the same
     * stored context.
     */
    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Writes both the flag and a version-language stamp; isStorageInitialized needs both to match.
     */
    public void markStorageInitialized() {
        putBoolean("k_DATA_STORAGE_INITED", true);
        putString("k_DATA_STORAGE_INITED_BY_VER_LANG", AppUtil.getAppVersion(context)
                + "-" + AppConstants.LANGUAGE);
    }

    /**
     * Returns false if the flag is absent or the stored stamp differs from the current app version
     * joined to AppConstants.LANGUAGE. After a version or language change, markStorageInitialized
     * must run again.
     */
    public boolean isStorageInitialized() {
        return getBoolean("k_DATA_STORAGE_INITED", false)
                && StringUtils.isEqual(getString("k_DATA_STORAGE_INITED_BY_VER_LANG", null),
                AppUtil.getAppVersion(context) + "-" + AppConstants.LANGUAGE);
    }

    public void setLicenseData(final String data) {
        putString("k_LICENSE_DATA", data);
    }

    public void setMainActivityTab(final int tab) {

        putInt("k_MAIN_ACTIVITY_CURRENT_TAB", tab);
    }

    public void setLastVersionCheckTime(final long time) {

        putLong("k_LAST_TIME_OF_APP_VERSION_CHECK", time);
    }

    public void setArchivesTarget(final FavoriteLink target) {
        // Stored as the link's toString text and read back through FavoriteLink.parse; a null
        // target is passed on as null.
        putString("k_ARCHIVES_LAST_TARGET_ELEMENT", target == null ? null : target.toString());
    }

    public void setLastCalculatorText(final String text) {
        putString("k_LAST_CALCULATOR_TAB_CONTENT_TEXT", text);
    }

    public void setContentFlag(final String docFileFullPath, final boolean show) {
        // Uses one key per document path, so each document keeps its own flag. The stored value is
        // "1" or "0", and getContentFlag returns null for a path that was never set.
        putString("k_SHOW_CONTENT_FLAG_" + docFileFullPath, show ? "1" : "0");
    }

    public void setConfirmOnExit(final boolean needConfirmOnExit) {
        putBoolean("k_NEED_CONFIRM_ON_EXIT", needConfirmOnExit);
    }

    /**
     * Joins with ':' so {"a", "b"} becomes "a:b". A null or empty array stores "", which
     * getExpandedGroups turns back into {"_predefined"}.
     */
    public void setExpandedGroups(final String[] expandedElements) {
        final StringBuffer joined = new StringBuffer();
        if (expandedElements != null) {
            for (int i = 0; i < expandedElements.length; ++i) {
                joined.append(expandedElements[i]);
                if (i != expandedElements.length - 1) {
                    joined.append(":");
                }
            }
        }
        putString("k_EXPANDED_GROUP_NAMES", joined.toString());
    }

    public String getContentFlag(final String docFileFullPath) {
        return getString("k_SHOW_CONTENT_FLAG_"
                + docFileFullPath, null);
    }

    public void setFavoritesTarget(final FavoriteLink target) {
        putString("k_FAVORITES_LAST_TARGET_ELEMENT", target == null ? null : target.toString());
    }

    public void setShowWelcome(final boolean showWelcome) {
        putBoolean("k_SHOW_WELCOME_SECTION", showWelcome);
    }

    public boolean isConfirmOnExit() {
        return getBoolean("k_NEED_CONFIRM_ON_EXIT", ViewFinder.getBoolean2(context,
                R.bool.DEFAULT_CONFIRMATION_ON_EXIT));
    }

    public void setUpgradeFlag(final String fileFullPath) {
        putString("k_UPGRADE_APK_GEN_BY_APP_VER_FLAG", fileFullPath);
    }

    public String[] getExpandedGroups() {
        final String names = getString("k_EXPANDED_GROUP_NAMES", "");
        // An absent or empty value yields just "_predefined"; otherwise the text is split on
        // AppConstants.GROUP_SEPARATOR.
        return StringUtils.isEmpty(names) ? new String[] {
                "_predefined"
        } : RegexEngine.getInstance().split(names, AppConstants.GROUP_SEPARATOR);
    }

    public int getMainActivityTab() {

        return getInt("k_MAIN_ACTIVITY_CURRENT_TAB", 0);

    }

    public boolean isShowWelcome() {
        return getBoolean("k_SHOW_WELCOME_SECTION", ViewFinder.getBoolean2(context,
                R.bool.DEFAULT_SHOW_WELCOME));
    }

    public FavoriteLink getArchivesTarget() {
        return FavoriteLink.parse(getString("k_ARCHIVES_LAST_TARGET_ELEMENT", null));
    }

    public FavoriteLink getFavoritesTarget() {
        return FavoriteLink.parse(getString("k_FAVORITES_LAST_TARGET_ELEMENT", null));
    }

    public String getLastCalculatorText() {
        return getString("k_LAST_CALCULATOR_TAB_CONTENT_TEXT", "");
    }

    public String getExportTemplate() {
        return getString("k_EXPORT_HTM_TEMPLATE", ViewFinder.getString2(context,
                R.string.DEFAULT_EXPORT_HTM_TEMPLATE));
    }

    public boolean isUseEmbeddedBrowser() {
        return getBoolean("k_USE_EMBEDDED_BROWSER", ViewFinder.getBoolean2(context,
                R.bool.DEFAULT_USE_EMBEDDED_BROWSER));
    }

    public String getLicenseData() {
        return getString("k_LICENSE_DATA", null);
    }

    public long getLastVersionCheckTime() {
        // -1 marks that no check time has ever been stored.
        return getLong("k_LAST_TIME_OF_APP_VERSION_CHECK", -1L);
    }

    public String getUpgradeFlag() {
        return getString("k_UPGRADE_APK_GEN_BY_APP_VER_FLAG", null);
    }
}
