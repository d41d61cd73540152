/*
 * At process start, initializes ErrorReporter, installs a CrashHandler that receives the previous
 * default handler, and initializes MapService when getInstance returns one. handleCrash shows a
 * toast on a ToastThread, with a different message for WrappedException than for any other
 * throwable. logAndExit logs, reports and flushes the error, then exits with status 1.
 */
package com.renrolin.android;

import android.app.Application;

import com.renrolin.android.error.WrappedException;
import com.renrolin.android.geo.MapService;
import com.renrolin.android.reporting.ErrorReporter;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;

public class NKApplication extends Application 
{
	private void initCrashHandler()
	{
		// Captured before being replaced, so CrashHandler can hold on to the previous handler.
		Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		CrashHandler crashHandler = new CrashHandler(this, defaultHandler);
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	}
	
	private void showCrashMessage(final String text)
	{
		new ToastThread(this, text).start();
	}

	boolean handleCrash(Throwable ex)
	{
        try {
        	if (ex instanceof WrappedException) {
        		showCrashMessage(ViewFinder.getString2(NKApplication.this.getApplicationContext(), R.string.appBlocked1));
        	} else {
				showCrashMessage(ViewFinder.getString2(NKApplication.this.getApplicationContext(), R.string.appBlocked2));
        	}
        	
        } catch (Throwable t) {}
    	return true;
	}
	
	final void logAndExit(Throwable ex)
	{
		AppUtil.logException(ex);
		ErrorReporter.report(this, ex);
		ErrorReporter.flush(this);
		try {
			System.exit(1);
        } catch (Throwable t) {}
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		ErrorReporter.init();
		
		initCrashHandler();
		
		MapService mapService = MapService.getInstance();
		// getInstance may return null, in which case map initialization is skipped.
		if (mapService != null) {
			mapService.init(this);
		}
	}
}
