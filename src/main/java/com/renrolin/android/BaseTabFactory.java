package com.renrolin.android;

import android.widget.TabHost;

/**
 * Base for the tab content factories. It holds the activity each tab builds its views from and
 * hands it out through getActivity.
 */
public abstract class BaseTabFactory implements TabHost.TabContentFactory {

    //-------------------------------------------------------------
    //-                                                           -
    //-         I N S T A N C E   V A R I A B L E S               -
    //-                                                           -
    //-------------------------------------------------------------
    private MainActivity activity = null;


//-------------------------------------------------------------
    //-                                                           -
    //-         C O N S T R U C T O R S                           -
    //-                                                           -
    //-------------------------------------------------------------
    public BaseTabFactory(MainActivity activity) {
        this.activity = activity;
    }

    //-------------------------------------------------------------
    //-                                                           -
    //-         P U B L I C   M E T H O D S                       -
    //-                                                           -
    //-------------------------------------------------------------
    public MainActivity getActivity() {
        // The activity is set once in the constructor and nothing here changes it afterwards. It
        // is null if the caller passed null.
        return activity;
    }
}
