/*
 * Sends the context's variables as a query to a remote endpoint, and a RemoteResponseHandler
 * updates the context and calls back asynchronously. If the shared state already holds an error,
 * no request is made.
 */
package com.renrolin.cdscript.eval;

import com.renrolin.cdscript.ModelSpec;
import com.renrolin.cdscript.config.ScriptGlobalConfig;
import com.renrolin.common.HttpRequest;
import com.renrolin.common.StringUtils;

import java.util.Locale;
import java.util.Set;

public class RemoteExecutor extends Executor {

	ModelSpec config = null;
	/**
	 * Names whose outputs the handler keeps as strings when the config type is not 0.
	 */
	Set allowed = null;

	public RemoteExecutor(final Locale locale, final ErrorState errorState, final ModelSpec config) {
		super(locale, errorState);
		this.config = config;
	}

	@Override
	public void execute(final VariableContext values, final ErrorCallback callback) {
		if (this.errorState.hasError()) {
			callback.onComplete(values, this.errorState.getError());
		} else {
			final String qs = values.toQueryString();
			// The marker is always appended: "a=1" becomes "a=1&nk_request_from=c", and an empty
			// query becomes just "nk_request_from=c".
			final String q = StringUtils.isEmpty(qs)
					? "nk_request_from=c" : qs + "&nk_request_from=c";
			HttpRequest.createWithTimeout(ScriptGlobalConfig.getInstance(this.locale).getHttpRequestTimeoutMs())
					.fetchAsyncCached(this.config.getValue(), q, this.config.getType() == 2,
							new RemoteResponseHandler(this, callback, values), null);
		}
	}

	public void setAllowed(final Set allowed) {
		this.allowed = allowed;
	}

}
