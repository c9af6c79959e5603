/*
 * Builds the GET URL for a data request from protocol, host, an optional port, path and
 * parameters.
 */
package jpip.comm;

import java.util.Map;

public class UrlBuilder {
	public static String encodeQuery(DataRequest request) {
		String encodedQuery = "";
		Map<String, String> parameters = request.getParameters();
		for (Map.Entry<String, String> param : parameters.entrySet()) {
			if (encodedQuery.length() > 0) {
				encodedQuery = encodedQuery + "&";
			}
			// Keys and values are joined as given, with no URL encoding, in the map's iteration
			// order.
			encodedQuery = encodedQuery + param.getKey() + "=" + param.getValue();
		}
		return encodedQuery;
	}

	public static String baseUrl(DataRequest request) {
		if (request.getPort() > 0) {
			return request.getProtocol() + "://" + request.getHost() + ":" + request.getPort() +
					request.getPath();
		}
		return request.getProtocol() + "://" + request.getHost() +
				request.getPath();
	}

	public static String fullUrl(DataRequest request) {
		String encodedQuery = encodeQuery(request);
		if (encodedQuery.length() > 0) {
			return baseUrl(request) + "?" + encodedQuery;
		}
		return baseUrl(request);
	}
}
