/*
 * Wraps the b_2 calls for setup, session start, error reports, session end and flushing, and skips
 * each one when AppConstants.reportingDisabled is set. Every call catches any Throwable from b_2
 * and logs it through AppUtil.logException, so reporting failures never reach the caller.
 */
package com.renrolin.android.reporting;

import android.content.Context;

import com.a.a.b_2;
import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;

public class ErrorReporter {
	/**
	 * Guards init so its two b_2 calls run at most once per class load.
	 */
	private static boolean initialized = false;

	public static void init() {
		if(!AppConstants.reportingDisabled && !initialized) {
			try {
				b_2.b(false);
				b_2.a(false);
			}
			catch(Throwable tr) {
				AppUtil.logException(tr);
			}
			// Set after the try as well as after a catch, so an init whose b_2 calls threw is not
			// attempted again.
			initialized = true;
		}
	}

	public static void startSession(Context context) {
		if(!AppConstants.reportingDisabled) {
			try {
				b_2.b(context);
			}
			catch(Throwable tr) {
				AppUtil.logException(tr);
			}
		}
	}

	public static void report(Context context, Throwable tr) {
		if(!AppConstants.reportingDisabled) {
			try {
				b_2.a(context, tr);
			}
			catch(Throwable t2) {
				AppUtil.logException(t2);
			}
		}
	}

	public static void endSession(Context context) {
		if(!AppConstants.reportingDisabled) {
			try {
				b_2.a(context);
			}
			catch(Throwable tr) {
				// Just trapping to a log output here...
				AppUtil.logException(tr);
			}
		}
	}

	public static void flush(Context context) {
		if(!AppConstants.reportingDisabled) {
			try {
				b_2.c(context);
			}
			catch(Throwable tr) {
				AppUtil.logException(tr);
			}
		}
	}
}
