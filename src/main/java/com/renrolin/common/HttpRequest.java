/*
 * Provides HTTP fetching with an optional result cache and an asynchronous mode. The factories
 * always return an HttpUrlRequest with the given timeout in milliseconds, where -1 means none.
 * fetchAsyncCached starts a RequestWorker thread and a TimeoutWatcher thread that share a one-slot
 * result array. Whichever thread fills the slot first, under its lock, calls the callback, so the
 * callback runs at most once.
 */
package com.renrolin.common;

import java.util.Map;

public abstract class HttpRequest
{
    /**
     * Read directly by TimeoutWatcher; zero or below disables its timeout report.
     */
    protected int timeout = -1;

    public static synchronized HttpRequest createDefault()
    {
	return createWithTimeout(-1);
    }

    public static synchronized HttpRequest createWithTimeout(int timeout)
    {
	HttpUrlRequest request = new HttpUrlRequest();
	request.timeout = timeout;
	return request;
    }

    public abstract SearchResult fetch(final String url, final String postData, final boolean isPost);

    public SearchResult fetchCached(final String url, final String postData, final boolean isPost, Map cache)
    {
	SearchResult result = null;
	// postData and isPost are part of the key, e.g. url "u", postData "a=1", post true gives
	// "u|a=1|true"; a null postData becomes the text "null".
	String key = url + "|" + postData + "|" + isPost;
	if (cache != null)
	{
	    String value = (String) cache.get(key);
	    if (value != null)
		result = new SearchResult(0, value);
	}
	if (result == null)
	{
	    result = fetch(url, postData, isPost);

	    // Only code 0 results are stored, so failures are fetched again next time.
	    if (cache != null && result.getCode() == 0)
		cache.put(key, result.getBody());
	}

	return result;
    }

    public void fetchAsync(final String url, final String postData, final boolean isPost, ResponseCallback callback)
    {
	fetchAsyncCached(url, postData, isPost, callback, null);
    }

    public void fetchAsyncCached(final String url, final String postData, final boolean isPost, ResponseCallback callback,
	    Map cache)
    {
	// Shared slot and lock for the worker and the watchdog; null means nothing has been delivered
	// yet.
	final SearchResult[] result =
	{ null };
	Runnable task = new RequestWorker(this, url, postData, isPost, cache, result, callback);
	Thread worker = new Thread(task);
	worker.start();

	// Watchdog - after the timeout, reports a timeout unless a result has already been delivered
	Runnable watchdog = new TimeoutWatcher(this, result, callback);
	Thread watcher = new Thread(watchdog);
	watcher.start();
    }

}
