/*
 * Enlarges the touch target of a row's checkbox. It takes the checkbox's hit rectangle, widens it,
 * stretches it to about a 52dp row height and installs it as the layout's TouchDelegate, so
 * touches near the checkbox reach it.
 */
package com.renrolin.android;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.renrolin.android.util.AppUtil;

class HitAreaExpander implements Runnable {

    final ArchiveAdapter owner;

    private final CheckBox checkBox;

    private final LinearLayout layout;

    HitAreaExpander(ArchiveAdapter _owner, CheckBox _checkBox, LinearLayout _layout) {
        this.owner = _owner;
        this.checkBox = _checkBox;
        this.layout = _layout;
    }

    public void run() {
        Rect r = new Rect();
        // The rectangle only has meaning once the checkbox has been laid out.
        this.checkBox.getHitRect(r);

        r.left -= 4;
        r.right += 9;

        // Stretch the touch area vertically to the height of a 52dp row.
        int dif = (AppUtil.dpToPx(owner.owner.getActivity(), 52) - (r.bottom - r.top)) / 2 - 1;
        // Example: at 2x density 52dp is 104px; a 40px-high checkbox gives dif = (104 - 40) / 2 -
        // 1 = 31, so the area becomes 102px, one pixel short of the row on each side.
        r.top -= dif;
        r.bottom += dif;

        TouchDelegate td = new TouchDelegate(r, this.checkBox);

        this.layout.setTouchDelegate(td);
    }
}
