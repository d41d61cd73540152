/*
 * Runs a cached fetch on its own thread for fetchAsyncCached. It delivers the result unless the
 * TimeoutWatcher sharing the same results array has already reported a timeout, and it calls the
 * callback while holding that array's lock.
 */
package com.renrolin.common;

import java.util.Map;

class RequestWorker implements Runnable
{
    final HttpRequest owner;
    final String url;
    final String body;
    final boolean post;
    final Map cache;
    final SearchResult[] results;
    final ResponseCallback callback;

    RequestWorker(HttpRequest owner, String url, String body, boolean post, Map cache, SearchResult[] results, ResponseCallback callback)
    {
	this.owner = owner;
	this.url = url;
	this.body = body;
	this.post = post;
	this.cache = cache;
	this.results = results;
	this.callback = callback;
    }

    @Override
    public void run()
    {
	// Blocks for the whole request outside the lock, so the watchdog can claim the slot meanwhile.
	SearchResult result = owner.fetchCached(url, body, post, cache);
	synchronized (results)
	{
	    // only deliver if no timeout has been reported yet, so the
	    // callback is called once
	    if (results[0] == null)
	    {
		results[0] = result;
		callback.onResponse(result);
	    }
	}
    }

}
