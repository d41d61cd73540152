/*
 * Receives an asynchronous fetch result at most once, on the worker or watchdog thread.
 */
package com.renrolin.common;

public interface ResponseCallback
{
    public void onResponse(SearchResult response);

}
