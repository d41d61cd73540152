/*
 * Interprets the result of a remote run and reports it through the caller's callback. Code 0 means
 * a body arrived: the body is parsed as a map. A failed reply updates the shared error state,
 * while a successful one writes output values into the context and renders the summary into its
 * label. Codes -1 and -2 become evaluation errors, and code 1 becomes an error message built from
 * the body.
 */
package com.renrolin.cdscript.eval;

import com.renrolin.cdscript.MarkupRenderer;
import com.renrolin.cdscript.error.types.BaseScriptException;
import com.renrolin.cdscript.error.types.EvaluationException;
import com.renrolin.cdscript.res.ScriptRes;
import com.renrolin.common.Parser;
import com.renrolin.common.ResponseCallback;
import com.renrolin.common.SearchResult;
import com.renrolin.common.StringUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

class RemoteResponseHandler implements ResponseCallback {

	final RemoteExecutor owner;
	final ErrorCallback callback;
	final VariableContext context;

	RemoteResponseHandler(final RemoteExecutor owner, final ErrorCallback callback, final VariableContext context) {
		this.owner = owner;
		this.callback = callback;
		this.context = context;
	}

	@Override
	public void onResponse(final SearchResult result) {
		@SuppressWarnings({ "rawtypes" })
		final Map reply;
		@SuppressWarnings({ "rawtypes" })
		final Map data;
		@SuppressWarnings({ "rawtypes" })
		final Map outputs;
		Object o;
		final int code = result.getCode();
		String val = result.getBody();
		if (code == 0) {
			o = Parser.getInstance().parse(val);
			if (!Parser.isMap(o)) {
				this.callback.onComplete(this.context,
						new BaseScriptException(
								ScriptRes.getInstance(this.owner.locale).getString("CS76")));
			} else {
				reply = (Map) o;
				// A reply whose success flag is not exactly TRUE counts as a failure. hasError may
				// also be true because an earlier reply set the error, and that error then takes
				// precedence over this reply's exception text.
				if (!Boolean.TRUE.equals(reply.get("success"))) {
					this.owner.errorState.update(reply);
					if (this.owner.errorState.hasError())
						this.callback.onComplete(this.context, this.owner.errorState.getError());
					else {
						val = reply.get("exception") == null ? null : String.valueOf(reply.get("exception"));
						if (StringUtils.isEmpty(val)) {
							this.callback.onComplete(this.context,
									new BaseScriptException(
											ScriptRes.getInstance(this.owner.locale).getString("CS76")));
						} else {
							this.callback.onComplete(this.context,
									new BaseScriptException(val));
						}
					}
				} else {
					// Missing or non-map data or output is skipped, and the run still completes
					// with a null error.
					data = reply.get("data") != null && reply.get("data") instanceof Map
							? (Map) reply.get("data")
							: null;
					if (data != null) {
						// first process variable values
						outputs = data.get("output") != null && data.get("output") instanceof Map
								? (Map) data.get("output")
								: null;
						if (outputs != null) {
							for (final Iterator it = outputs.entrySet().iterator(); it.hasNext();) {
								final Entry e = (Entry) it.next();
								final String name = (String) e.getKey();
								Object v = e.getValue();
								// Null outputs are not assigned. For config type 0 every other
								// output is stored as a number, with NaN replacing non-numbers, so
								// "abc" becomes NaN.
								if (v != null) {
									if (this.owner.config.getType() == 0) {
										// always numbers
										v = v instanceof Number ? v : new Double(Double.NaN);
									} else {
										// For other config types only names in the owner's allowed
										// set become strings, so 7 for an allowed name becomes
										// "7"; all other names follow the numeric rule.
										if (this.owner.allowed != null && this.owner.allowed.contains(name))
											v = String.valueOf(v);
										else
											v = v instanceof Number ? v : new Double(Double.NaN);
									}
									this.context.assignValue(name, v);
								}
							}
						}
						// then use summary note for better feedback
						o = data.get("summary");
						if (o != null) {
							final StringBuffer content = new StringBuffer();
							MarkupRenderer.renderPage(this.owner.locale, content, String.valueOf(o),
									"2_0");
							this.context.setLabel(content.toString());
						}
					}
					this.callback.onComplete(this.context, null);
				}
			}
		} else if (code == -2) {
			this.callback.onComplete(this.context, new EvaluationException());
		} else if (code == -1) {
			this.callback.onComplete(this.context, new EvaluationException());
		} else {
			// Any code other than 0, -1, -2 or 1 throws here without calling back.
			if (code != 1)
				throw new RuntimeException();
			// in case of error, the value is the URL and message
			this.callback.onComplete(this.context,
					new BaseScriptException(
							ScriptRes.getInstance(this.owner.locale).getStringWithArg("CS75", val)));
		}
	}

}
