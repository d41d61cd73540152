/*
 * Offers static attach and detach hooks for an Activity; both have empty bodies.
 */
package com.renrolin.android.lifecycle;

import android.app.Activity;

public class ActivityHelper {
    public static void attach(Activity activity){}

    public static void detach(Activity activity){}
}
