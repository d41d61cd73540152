/*
 * Holds the outcome code and the text of one fetch as an unchangeable pair, and callers branch on
 * the code through the two checks.
 */
package com.renrolin.common;

/**
 * The outcome of an HTTP fetch: a code (see HttpUrlRequest) and the body, or the status number as
 * text for code 1.
 */
public class SearchResult
{
    private final int code;

    private final String body;

    public SearchResult(int code, String body)
    {
	this.code = code;
	this.body = body;
    }

    public int getCode()
    {
	return code;
    }

    public String getBody()
    {
	return body;
    }

    /** True when the body came with HTTP 200. */
    public boolean isSuccess()
    {
	// Only code 0 counts as success, so -2 and every other code give false.
	return code == 0;
    }

    /** True when the connection failed (an IOException other than a timeout). */
    public boolean isNetworkFailure()
    {
	return code == -2;
    }
}
