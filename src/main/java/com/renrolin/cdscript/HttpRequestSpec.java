package com.renrolin.cdscript;

import com.renrolin.common.StringUtils;

/**
 * This class represents http request specification. GET request or POST
 * request.
 * 
 */
public class HttpRequestSpec {

	// whether post method is specified
	private boolean post = false;
	// url
	private String url = null;

	/**
	 * Constructor of HttpRequestSpec.
	 */
	private HttpRequestSpec() {
	}

	/**
	 * Create HttpRequestSpec from text specification.
	 * <p>
	 * The text format should be:
	 * <p>
	 * {@code request-method|http-url}
	 * 
	 * @param text
	 *            http specification string in requested format
	 * @return HttpRequestSpec object
	 */
	public static HttpRequestSpec parse(String text) {

		// Accepts "get|url" or "post|url" with the method case-insensitive; both parts are
		// trimmed, and only the first pipe splits, so the url may itself contain pipes.
		if (StringUtils.isEmpty(text)) {
			return null;
		}

		int index = text.indexOf('|');
		if (index == -1) {
			return null;
		}

		HttpRequestSpec spec = new HttpRequestSpec();

		// get request method
		String method = text.substring(0, index).trim();
		if (method.equalsIgnoreCase("get")) { // NOI18N
			spec.post = false;
			spec.url = text.substring(index + 1).trim();
		} else if (method.equalsIgnoreCase("post")) { // NOI18N
			spec.post = true;
			spec.url = text.substring(index + 1).trim();
		}

		// Any other method leaves url null, so null is returned, as it is for an empty url.
		if (spec.url == null || !StringUtils.isNotEmpty(spec.url)) {
			return null;
		}

		return spec;
	}

	/**
	 * Get whether post method is specified.
	 * 
	 * @return whether post method is specified
	 */
	public boolean isPost() {
		return post;
	}

	/**
	 * Get request url.
	 * 
	 * @return request url
	 */
	public String getUrl() {
		return url;
	}

}
