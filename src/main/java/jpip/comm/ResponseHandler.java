/*
 * Receives the headers and body stream of one answer, or the exception that ended the request.
 */
package jpip.comm;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface ResponseHandler {
	void onResponse(Map<String, String> headers, InputStream body) throws IOException;

	void onError(Exception e);
}
