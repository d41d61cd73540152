/*
 * A view click listener that closes the activity by calling finish.
 */
package com.renrolin.android;

import android.view.View;

class FinishClickListener2 implements View.OnClickListener {

    final AnlzActivity activity;

    FinishClickListener2(AnlzActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
