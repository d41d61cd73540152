/*
 * Handles the response of a list lookup started by DataField.readValue. A successful JSON body
 * with a non-empty data.list replaces the owner's options with one entry per label, valued 0, 1, 2
 * and so on, and reports the index to select. Every other outcome reports failure through the
 * ValueCallback. A body whose success flag is not true is also passed to the owner's ErrorState.
 */
package com.renrolin.cdscript.eval;

import com.renrolin.common.Parser;
import com.renrolin.common.ResponseCallback;
import com.renrolin.common.SearchResult;

import java.util.List;
import java.util.Map;

/** DataField に紐づく list lookup (options 動的更新) 経路。 */
class ListLookupCallback implements ResponseCallback {
	final DataField owner;
	final ValueCallback callback;

	ListLookupCallback(DataField owner, ValueCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onResponse(SearchResult result) {
		int responseCode = result.getCode();
		String payload = result.getBody();
		// Code 0 means a body arrived. Codes -2, -1 and 1 report failure, and any other code
		// throws.
		if (responseCode == 0) {
			String selectedIndex = "0";
			Object root = Parser.getInstance().parse(payload);
			boolean built = false;
			if (!Parser.isMap(root)) {
				callback.accept(false, null);
			} else {
				Map parsed = (Map) root;
				Object successVal = parsed.get("success");
				if (Boolean.TRUE.equals(successVal)) {
					Object dataObj = parsed.get("data");
					if (dataObj != null && dataObj instanceof Map) {
						Map dataMap = (Map) dataObj;
						Object listObj = dataMap.get("list");
						if (listObj != null && listObj instanceof List) {
							List labels = (List) listObj;
							int count = labels.size();
							// An empty list builds nothing and reports failure, which leaves the
							// old options in place.
							if (count > 0) {
								VariableBinding[] optionList = new VariableBinding[count];
								for (int i = 0; i < count; i++) {
									VariableBinding option = new VariableBinding();
									option.setValue(new Integer(i));
									option.setName(String.valueOf(labels.get(i)));
									optionList[i] = option;
								}
								owner.setOptions(optionList);
								built = true;
								// select is used only when it is a whole number within 0..count-1.
								// For example, 2 with three labels gives "2", while 2.5 or 3 keep
								// the default "0".
								Object selectObj = dataMap.get("select");
								if (selectObj != null && selectObj instanceof Number) {
									double selectVal = ((Number) selectObj).doubleValue();
									if (selectVal == (int) selectVal && selectVal >= 0.0
											&& selectVal < count) {
										selectedIndex = String.valueOf((int) selectVal);
									}
								}
							}
						}
					}
				} else {
					owner.context.update(parsed);
				}
				if (built) {
					callback.accept(true, selectedIndex);
				} else {
					callback.accept(false, null);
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
