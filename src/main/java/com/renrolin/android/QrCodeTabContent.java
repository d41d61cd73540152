/*
 * Builds the QR tab's view. It runs AppUtil.checkSignatureSerial on the activity, inflates the
 * qrcodetab layout and attaches a CameraPermissionListener to its start button. That listener
 * calls resetQrCode once camera access is available.
 */
package com.renrolin.android;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

/**
 * Factory for content of the QR Code tab.
 */
public class QrCodeTabContent extends BaseTabFactory {

    public QrCodeTabContent(MainActivity activity) {
        super(activity);
    }

    @Override
    public View createTabContent(String tag) {
        MainActivity activity = getActivity();
        AppUtil.checkSignatureSerial((Context) activity);
        View tabView = AppUtil.inflateLayout(activity, R.layout.qrcodetab);
        Button startreadqr = ViewFinder.findButton(tabView, R.id.startreadqr);
        startreadqr.setOnClickListener(new CameraPermissionListener(this, activity));
        return tabView;
    }
}
