/*
 * Handles the response of a single-value lookup started by DataField.readValue, reporting the data
 * of a successful JSON body as text through the ValueCallback. A body whose success flag is not
 * true is passed to the owner's ErrorState before failure is reported. Transport codes -2, -1 and
 * 1 also report failure, and an unknown code throws.
 */
package com.renrolin.cdscript.eval;

import com.renrolin.common.Parser;
import com.renrolin.common.ResponseCallback;
import com.renrolin.common.SearchResult;

import java.util.Map;

/** DataField に紐づく単一値取得のレスポンス処理。 */
class LookupCallback implements ResponseCallback {
	final DataField owner;
	final ValueCallback callback;

	LookupCallback(DataField owner, ValueCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onResponse(SearchResult result) {
		int responseCode = result.getCode();
		String payload = result.getBody();
		if (responseCode == 0) {
			Object root = Parser.getInstance().parse(payload);
			if (!Parser.isMap(root)) {
				callback.accept(false, null);
			} else {
				Map parsed = (Map) root;
				Object successVal = parsed.get("success");
				if (!Boolean.TRUE.equals(successVal)) {
					owner.context.update(parsed);
					callback.accept(false, null);
				} else {
					Object dataObj = parsed.get("data");
					// Any non-null data is converted with String.valueOf, so a number or a map
					// arrives in its string form.
					if (dataObj != null) {
						String scalar = String.valueOf(dataObj);
						callback.accept(true, scalar);
					} else {
						callback.accept(false, null);
					}
				}
			}
		} else if (responseCode == -2) {
			callback.accept(false, null);
		} else if (responseCode == -1) {
			callback.accept(false, null);
		} else if (responseCode == 1) {
			callback.accept(false, null);
		} else {
			throw new RuntimeException();
		}
	}
}
