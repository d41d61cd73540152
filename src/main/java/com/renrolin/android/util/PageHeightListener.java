package com.renrolin.android.util;

import android.graphics.Picture;
import android.webkit.WebView;

class PageHeightListener implements WebView.PictureListener {
    PageHeightListener() {
    }

    @Override // android.webkit.WebView.PictureListener
    public void onNewPicture(WebView view, Picture picture) {
        // On each redraw, reports the scrollHeight of body's first element child, or of body if
        // none, via com_renrolin_js_inf_obj.heightConfirmed.
        view.loadUrl("javascript:void((function(){var b=document.body;var d=b.firstChild;while(d!=null&&d.nodeType!=1){d=d.nextSibling;}com_renrolin_js_inf_obj.heightConfirmed((d!=null?d:b).scrollHeight);})());");
    }
}
