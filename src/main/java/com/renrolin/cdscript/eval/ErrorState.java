/*
 * Holds one script error shared by the executors. Nothing here clears it once set, so every later
 * execute reports it instead of running.
 */
package com.renrolin.cdscript.eval;

import com.renrolin.cdscript.error.types.ExtendedScriptException;
import com.renrolin.common.StringUtils;

import java.util.Map;

public class ErrorState {

	private ExtendedScriptException error = null;

	private synchronized void setError(final String msg, final String detail) {
		this.error = new ExtendedScriptException(msg);
		this.error.setDetail(detail);
	}

	/**
	 * Sets the error only when the reply's exception text is non-empty and its outdated flag is
	 * Boolean TRUE. The update text becomes the detail only when it is non-blank.
	 */
	public void update(final Map result) {
		final Object ex = result.get("exception");
		final String msg = ex == null ? null : String.valueOf(ex);
		if (StringUtils.isNotEmpty(msg)) {
			if (Boolean.TRUE.equals(result.get("outdated"))) {
				final Object d = result.get("update");
				final String detail = d == null ? null : String.valueOf(d);
				if (StringUtils.isNotBlank(detail))
					setError(msg, detail);
				else
					setError(msg, null);
			}
		}
	}

	public synchronized boolean hasError() {
		return this.error != null;
	}

	public synchronized ExtendedScriptException getError() {
		return this.error;
	}

}
