/*
 * Builds the note tab: an editor, buttons wired to listeners in this package, a link to the app's
 * site and a welcome area that can be shown or hidden. createTabContent restores the last
 * calculator text and the welcome setting from AppPreferences. pickTemplate and clearNote are the
 * entry points that the confirmation dialogs call back into, and expandEditor and collapseEditor
 * switch the welcome area, optionally saving the choice.
 */
package com.renrolin.android;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

public class NoteTabFactory extends BaseTabFactory {

    //-------------------------------------------------------------
    //-                                                           -
    //-         C O N S T R U C T O R                             -
    //-                                                           -
    //-------------------------------------------------------------
    public NoteTabFactory(MainActivity activity) {
        super(activity);
    }

    //-------------------------------------------------------------
    //-                                                           -
    //-         I N S T A N C E   M E T H O D S                   -
    //-                                                           -
    //-------------------------------------------------------------
    final void pickTemplate(View tabContent) {
        MainActivity activity = getActivity();

        // The two arrays are matched by index, since TemplateSelectListener inserts texts[which]
        // for the chosen title; both must share the same order, with at least as many texts as
        // titles.
        String[] items = ViewFinder.getStringArray2(activity, R.array.templatesTitles);
        String[] texts = ViewFinder.getStringArray2(activity, R.array.templatesTexts);

        AppUtil.showItemsDialog(activity, R.string.title_choose_sample, items, new TemplateSelectListener(this, tabContent, texts, activity));
    }

    final void clearNote(View tabContent) {
        EditText editText = ViewFinder.findEditText(tabContent, R.id.editor);
        // No confirmation happens here; SaveNoteListener calls this directly only for blank text
        // and asks first otherwise.
        AppUtil.setTextIfChanged(editText, "");
    }

    /**
     * With tabContent null, the views are looked up in the activity instead, which needs the tab's
     * layout to be attached; storeFlag decides whether the welcome setting is written.
     */
    public void expandEditor(View tabContent, boolean storeFlag) {
        LinearLayout welcomeLayout = null;
        EditText editText = null;

        if (tabContent != null) {
            welcomeLayout = ViewFinder.findLinearLayout(tabContent, R.id.welcomeLayout);
            editText = ViewFinder.findEditText(tabContent, R.id.editor);
        } else {
            MainActivity activity = getActivity();
            welcomeLayout = ViewFinder.findLinearLayout(activity, R.id.welcomeLayout);
            editText = ViewFinder.findEditText(activity, R.id.editor);
        }//end if/else

        AppUtil.hideGone(welcomeLayout);

        editText.setGravity(Gravity.TOP);
        editText.setMinHeight(300);

        if (storeFlag) {
            AppPreferences appPrefs = AppPreferences.getInstance(this.getActivity());
            // Storing false makes the next createTabContent open with the welcome area hidden.
            appPrefs.setShowWelcome(false);
        }//end if
    }

    /**
     * Returns null when the activity has no welcome layout, otherwise whether it is visible;
     * callers must handle all three values.
     */
    public Boolean getEditorState() {
        LinearLayout welcomeLayout = ViewFinder.findLinearLayout(this.getActivity(), R.id.welcomeLayout);
        if (welcomeLayout == null) {
            return null;
        } else {
            return AppUtil.isVisible(welcomeLayout);
        }//end if/else
    }

    /**
     * Mirror of expandEditor: it resets the editor's minimum height to 0, centres the text
     * vertically, shows the welcome area and, with storeFlag, stores true.
     */
    public void collapseEditor(View tabContent, boolean storeFlag) {
        LinearLayout welcomeLayout = null;
        EditText editText = null;

        if (tabContent != null) {
            welcomeLayout = ViewFinder.findLinearLayout(tabContent, R.id.welcomeLayout);
            editText = ViewFinder.findEditText(tabContent, R.id.editor);
        } else {
            MainActivity activity = getActivity();
            welcomeLayout = ViewFinder.findLinearLayout(activity, R.id.welcomeLayout);
            editText = ViewFinder.findEditText(activity, R.id.editor);
        }//end if/else

        editText.setMinHeight(0);
        editText.setGravity(Gravity.CENTER_VERTICAL);

        AppUtil.showViewVisible(welcomeLayout);

        if (storeFlag) {
            AppPreferences appPrefs = AppPreferences.getInstance(this.getActivity());
            appPrefs.setShowWelcome(true);
        }//end if
    }

    @Override
    public View createTabContent(String tag) {
        MainActivity activity = getActivity();

        AppUtil.checkSignatureSerial(activity);

        View tabContent = AppUtil.inflateLayout(activity, R.layout.note);

        // execBtn is wired to SaveNoteListener, which clears the note, and saveBtn to
        // InputDispatchListener, which dispatches the input.
        ViewFinder.findButton(tabContent, R.id.execBtn).setOnClickListener(new SaveNoteListener(this, tabContent, activity));
        ViewFinder.findButton(tabContent, R.id.saveBtn).setOnClickListener(new InputDispatchListener(this, tabContent, activity));

        String url = ViewFinder.getString2(activity, R.string.appUrl);

        ViewFinder.findImageView(tabContent, R.id.siteImage).setOnClickListener(new OpenLinkListener(this, activity, url));

        TextView siteLink = ViewFinder.findTextView(tabContent, R.id.siteLink);
        StringBuilder label = new StringBuilder();
        // The link is built as an HTML anchor whose href is the url and whose label is the host
        // string; LinkMovementMethod makes it clickable inside the TextView.
        label.append("<a href=\"").append(url).append("\">").append(ViewFinder.getString2(activity, R.string.appHost)).append("</a>");
        siteLink.setText(Html.fromHtml(label.toString()));
        siteLink.setMovementMethod(LinkMovementMethod.getInstance());

        // operatorsBtn opens the template chooser through DeleteNoteListener, which asks first
        // when the editor's text must be kept.
        ViewFinder.findButton(tabContent, R.id.operatorsBtn).setOnClickListener(new DeleteNoteListener(this, tabContent, activity));

        AppPreferences appPrefs = AppPreferences.getInstance(activity);
        String lastText = appPrefs.getLastCalculatorText();

        // The editor starts with the last stored calculator text.
        AppUtil.setTextIfChanged(ViewFinder.findEditText(tabContent, R.id.editor), lastText);

        // The stored show-welcome flag picks the starting layout; storeFlag is false because the
        // value has just been read from preferences.
        boolean justCollapse = appPrefs.isShowWelcome();
        if (justCollapse) {
            this.collapseEditor(tabContent, false);
        } else {
            this.expandEditor(tabContent, false);
        }//end if/else

        return tabContent;
    }
}
