/*
 * Watchdog for fetchAsyncCached: after sleeping for the owner's timeout, it reports code -1 unless
 * the worker has already filled the shared slot.
 */
package com.renrolin.common;

class TimeoutWatcher implements Runnable
{
    final HttpRequest owner;
    final SearchResult[] results;
    final ResponseCallback callback;

    TimeoutWatcher(HttpRequest owner, SearchResult[] results, ResponseCallback callback)
    {
	this.owner = owner;
	this.results = results;
	this.callback = callback;
    }

    @Override
    public void run()
    {
	// With no positive timeout the watcher ends at once and never reports.
	if (owner.timeout > 0)
	{
	    try
	    {
		// An interrupt ends the wait early, and a timeout is still reported.
		Thread.sleep(owner.timeout);
	    }
	    catch (InterruptedException ignored)
	    {
	    }
	    SearchResult result = new SearchResult(-1, null);
	    synchronized (results)
	    {
		if (results[0] == null)
		{
		    results[0] = result;
		    callback.onResponse(result);
		}
	    }
	}
    }

}
