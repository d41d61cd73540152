/*
 * Handles, on the handler's thread, the upload response that MessagePostingCallback posts as what
 * 0 with an Object[] whose first element is a SearchResult. It closes the progress dialog and then
 * shows exactly one outcome. A failed request gives a status message. A body that parses to no map
 * gives a generic failure. A success flag other than Boolean.TRUE gives the server's
 * exceptionMessage or the generic text. Otherwise a QR code shows the share URL built from the
 * key, with the title and lifetime.
 */
package com.renrolin.android;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;
import com.renrolin.common.Parser;
import com.renrolin.common.SearchResult;
import com.renrolin.common.StringUtils;

import java.util.Map;

final class LoginResultHandler implements Handler.Callback {
    // Instance attributes.
    private final ProgressDialog dialog;
    private final String title;
    final MainActivity activity;

    // Constructors.
    LoginResultHandler(final MainActivity activity, final ProgressDialog dialog, final String title) {
        this.activity = activity;
        this.dialog = dialog;
        this.title = title;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // Other message codes are ignored but still reported as handled.
        if (msg.what == 0) {
            final SearchResult result = (SearchResult) ((Object[]) msg.obj)[0];

            // The progress dialog closes before any outcome dialog appears.
            this.dialog.cancel();

            if (result.isSuccess()) {
                final String messageData = result.getBody();
                final Parser parser = Parser.getInstance();
                final Object rawData = parser.parse(messageData);

                if (!Parser.isMap(rawData)) {
                    AppUtil.showTitledTextDialog(this.activity, R.string.title_upload_shared_record_failed, AppUtil.formatResourceString(this.activity, R.string.msg_upload_shared_record_failed, R.string.msg_part_request_result_text_incorrect), null);
                } else {
                    final Map<Object, Object> dataMap = (Map<Object, Object>) rawData;
                    final Object success = dataMap.get("success");

                    // Only Boolean.TRUE counts as success, so a missing value, the string "true"
                    // or the number 1 all take the failure path.
                    if (!Boolean.TRUE.equals(success)) {
                        final Object exceptionMessageObject = dataMap.get("exceptionMessage");

                        final String exceptionMessage;
                        // A missing message stays null rather than becoming "null", so the isEmpty
                        // check falls back to the generic text.
                        if (exceptionMessageObject == null) {
                            exceptionMessage = null;
                        } else {
                            exceptionMessage = String.valueOf(exceptionMessageObject);
                        }

                        if (StringUtils.isEmpty(exceptionMessage)) {
                            AppUtil.showTitledTextDialog(this.activity, R.string.title_upload_shared_record_failed, AppUtil.formatResourceString(this.activity, R.string.msg_upload_shared_record_failed, R.string.msg_part_request_result_text_incorrect), null);
                        } else {
                            AppUtil.showTitledTextDialog(this.activity, R.string.title_upload_shared_record_failed, exceptionMessage, null);
                        }
                    } else {
                        final Object key = dataMap.get("key");
                        final Object ttl = dataMap.get("timeToLiveSec");

                        // The key must be a String and the lifetime any Number. For example, 600.0
                        // becomes 600 through intValue, and fractions are truncated.
                        if (key != null && key instanceof String && ttl != null && ttl instanceof Number) {
                            final String rawKey = (String) key;
                            final int timeToLiveSec = ((Number) ttl).intValue();
                            // The share URL is the fixed prefix followed directly by the returned
                            // key.
                            final String url = AppConstants.SHARE_URL_PREFIX + rawKey;

                            AppUtil.showQrCode(this.activity, url, this.title, null, timeToLiveSec);
                        } else {
                            AppUtil.showTitledTextDialog(this.activity, R.string.title_upload_shared_record_failed, AppUtil.formatResourceString(this.activity, R.string.msg_upload_shared_record_failed, R.string.msg_part_request_result_text_incorrect), null);
                        }
                    }
                }
            } else {
                AppUtil.showTitledTextDialog(this.activity, R.string.title_upload_shared_record_failed, AppUtil.buildStatusMessage(this.activity, R.string.msg_upload_shared_record_failed, result), null);
            }
        }

        // Returning true marks every message as consumed by this callback.
        return true;
    }
}
