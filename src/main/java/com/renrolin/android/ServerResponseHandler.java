/*
 * Turns a server reply into the next screen action on the handler's thread. It first closes the
 * progress dialog, then parses the reply body as a map and branches on its success flag and on the
 * request type given at construction. Request type 4 expects a file name and content and opens a
 * category picker. Other types open a redirect URL in the browser or open the content in the
 * analyzer. Every case that does not match falls back to the generic unknown-response dialog, and
 * a failed request shows a status message built from the result.
 */
package com.renrolin.android;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.renrolin.android.util.AppUtil;
import com.renrolin.common.Parser;
import com.renrolin.common.SearchResult;
import com.renrolin.common.StringUtils;

import java.util.Map;

/**
 * Handler for results returned from the servers. Shows results or an error message.
 */
class ServerResponseHandler implements Handler.Callback {
    final MainActivity activity;
    private final ProgressDialog progressDialog;
    private final int requestType;

    ServerResponseHandler(MainActivity activity, ProgressDialog progressDialog, int requestType) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.requestType = requestType;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            Object[] packet = (Object[]) msg.obj;
            SearchResult result = (SearchResult) packet[0];
            // The progress dialog is closed before any branch, so it is gone whether the reply
            // leads to an error dialog, the browser, the analyzer or a picker.
            progressDialog.cancel();
            if (result.isSuccess()) {
                Object parsed = Parser.getInstance().parse(result.getBody());
                if (!Parser.isMap(parsed)) {
                    String errorMsg = AppUtil.formatResourceString(activity, R.string.unknownresp,
                            R.string.unknownresp_title);
                    AppUtil.showTitledTextDialog(activity, R.string.unknownresp_bar, errorMsg, null);
                } else {
                    Map parsedMap = (Map) parsed;
                    // Only a Boolean true passes. A missing key, false, or a string such as "true"
                    // all count as failure.
                    if (!Boolean.TRUE.equals(parsedMap.get("success"))) {
                        Object detailObj = parsedMap.get("exceptionMessage");
                        String errorMsg = detailObj == null ? null : String.valueOf(detailObj);
                        // A missing or blank exceptionMessage falls back to the generic
                        // unknown-response text. Otherwise the server's message is shown as is.
                        if (StringUtils.isBlank(errorMsg)) {
                            errorMsg = AppUtil.formatResourceString(activity, R.string.unknownresp,
                                    R.string.unknownresp_title);
                            AppUtil.showTitledTextDialog(activity, R.string.unknownresp_bar, errorMsg, null);
                        } else {
                            AppUtil.showTitledTextDialog(activity, R.string.unknownresp_bar, errorMsg, null);
                        }
                    } else {
                        if (requestType != 4) {
                            Object redirectObj = parsedMap.get("redirect");
                            String url = redirectObj != null && redirectObj instanceof String ?
                                    (String) redirectObj : null;
                            // A non-empty redirect takes precedence, and content is looked at only
                            // when there is none. Content is opened in the analyzer with the
                            // argument 2.
                            if (StringUtils.hasText(url)) {
                                AppUtil.openInBrowser(activity, url);
                            } else {
                                Object contentObj = parsedMap.get("content");
                                String contentStr = contentObj != null && contentObj instanceof String ?
                                        (String) contentObj : null;
                                if (contentStr != null) {
                                    AppUtil.openAnalyzer(activity, contentStr, 2);
                                } else {
                                    String errorMsg = AppUtil.formatResourceString(activity, R.string.unknownresp,
                                            R.string.unknownresp_title);
                                    AppUtil.showTitledTextDialog(activity, R.string.unknownresp_bar, errorMsg, null);
                                }
                            }
                        } else {
                            Object fileNameObj = parsedMap.get("fileName");
                            Object contentObj = parsedMap.get("content");
                            // The extension is compared case-insensitively, and both values must
                            // be strings; otherwise the generic error is shown.
                            if (fileNameObj != null && fileNameObj instanceof String &&
                                    (((String) fileNameObj).toLowerCase().endsWith(".nkc") ||
                                    ((String) fileNameObj).toLowerCase().endsWith(".nka")) &&
                                    contentObj != null && contentObj instanceof String) {
                                String fileName = (String) fileNameObj;
                                String data = (String) contentObj;
                                // Example: "Rules.NKA" gives displayName "Rules" and, since its
                                // lowercase form ends in .nka, the picker with rules. Everything
                                // up to the last dot is kept, so "a.b.nkc" gives "a.b".
                                String displayName = fileName.substring(0, fileName.lastIndexOf('.'));
                                if (fileName.toLowerCase().endsWith(".nkc")) {
                                    AppUtil.showCategoryPicker(activity, data, "_scanned", displayName);
                                } else {
                                    AppUtil.showCategoryPickerWithRules(activity, data, "_scanned", displayName, true);
                                }
                            } else {
                                String errorMsg = AppUtil.formatResourceString(activity, R.string.unknownresp,
                                        R.string.unknownresp_title);
                                AppUtil.showTitledTextDialog(activity, R.string.unknownresp_bar, errorMsg, null);
                            }
                        }
                    }
                }
            } else {
                // A request that did not succeed shows a status text built from the result,
                // without parsing any body.
                String statusMsg = AppUtil.buildStatusMessage(activity, R.string.unknownresp, result);
                AppUtil.showTitledTextDialog(activity, R.string.unknownresp_bar, statusMsg, null);
            }
        }
        return true;
    }
}
