/*
 * Performs one blocking HTTP GET or POST with HttpURLConnection and packs the outcome into a
 * SearchResult. GET sends postData as URL parameters, while POST writes it form-encoded in UTF-8
 * as the body. Code 0 carries the body for HTTP 200. Code 1 carries the status as text for other
 * statuses, -1 marks a socket timeout and -2 marks other I/O errors.
 */
package com.renrolin.common;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpUrlRequest extends HttpRequest
{
    @Override
    public SearchResult fetch(final String url, final String postData, final boolean isPost)
    {
	String finalUrl = url;
	if (!isPost && postData != null)
	    finalUrl = StringUtils.appendParams(url, postData);
	try
	{
	    try
	    {
		// This sets a JVM-wide system property, so keep-alive is off for every later
		// HttpURLConnection, not just this one; a failure to set it is ignored.
		if (!"false".equals(System.getProperty("http.keepAlive")))
		    System.setProperty("http.keepAlive", "false");
	    }
	    catch (Exception e)
	    {
	    }
	    HttpURLConnection urlConnection = (HttpURLConnection)
		    new URL(finalUrl).openConnection();
	    // A negative timeout keeps the connection defaults; zero is passed on, which
	    // HttpURLConnection treats as no limit.
	    if (timeout >= 0)
	    {
		urlConnection.setConnectTimeout(timeout);
		urlConnection.setReadTimeout(timeout);
	    }
	    urlConnection.setRequestMethod(isPost ? "POST" : "GET");
	    urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
	    if (isPost)
	    {
		urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		if (postData != null)
		{
		    urlConnection.setDoOutput(true);
		    OutputStream out = null;
		    try
		    {
			out = urlConnection.getOutputStream();
			byte[] b = postData.getBytes("UTF-8");
			out.write(b);
		    }
		    finally
		    {
			if (out != null)
			    try
			    {
				out.close();
			    }
			    catch (IOException e)
			    {
			    }
		    }
		}
	    }
	    int code = urlConnection.getResponseCode();
	    // Any status other than 200, including other 2xx codes, becomes code 1 with the status,
	    // e.g. "404", and no body.
	    if (code != HttpURLConnection.HTTP_OK)
	    {
		return new SearchResult(1, String.valueOf(code));
	    }
	    else
	    {
		StringBuffer sb = new StringBuffer();
		InputStreamReader reader = null;
		try
		{
		    reader = new InputStreamReader(
			    urlConnection.getInputStream(), "UTF-8");
		    char[] buffer = new char[512];
		    int charsRead = 0;
		    // Reads 512-char chunks until end of stream, always decoding as UTF-8 whatever charset
		    // the response declares.
		    while ((charsRead = reader.read(buffer)) != -1)
		    {
			sb.append(buffer, 0, charsRead);
		    }
		}
		finally
		{
		    if (reader != null)
			try
			{
			    reader.close();
			}
			catch (IOException e)
			{
			}
		}
		String body = sb.toString();
		return new SearchResult(0, body);
	    }
	}
	catch (IOException e)
	{
	    return e instanceof SocketTimeoutException ? new SearchResult(-1, null)
		    : new SearchResult(-2, null);
	}
    }

}
