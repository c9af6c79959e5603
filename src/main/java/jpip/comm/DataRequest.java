/*
 * Describes one request as a Connection sees it: where it goes, its parameters and source, and the
 * callbacks for a response or an error, the latter with a retry flag.
 */
package jpip.comm;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface DataRequest {
	Map<String, String> getParameters();

	String getHost();

	int getPort();

	String getProtocol();

	String getPath();

	RequestSource getSource();

	void onResponse(Map<String, String> headers, InputStream body) throws IOException;

	void onError(Exception e, boolean retry);
}
