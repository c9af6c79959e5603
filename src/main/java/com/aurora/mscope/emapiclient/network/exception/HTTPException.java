/*
 * Reports an HTTP failure as, e.g., "HTTP 404 Not Found for " plus the base URL UrlBuilder builds
 * from the request.
 */
package com.aurora.mscope.emapiclient.network.exception;

import jpip.comm.DataRequest;
import jpip.comm.UrlBuilder;

public class HTTPException extends Exception {
	public HTTPException(DataRequest request, int status, String text) {
		super("HTTP " + status + " " + text + " for " + UrlBuilder.baseUrl(request));
	}
}
