/*
 * Lists the operations a DelegatingCommLine forwards to its current delegate; send, request,
 * getParams, getConnection, isClosed and closeFor are called under that line's lock.
 */
package jpip.comm;

import com.aurora.mscope.emapiclient.jpip.JpipRequest;
import com.aurora.mscope.emapiclient.jpip.exception.JPIPConnectionException;

import java.util.Map;

public interface CommLineApi {

	boolean isClosed();

	Map<String, String> getParams();

	Connection getConnection();

	String getHost();

	String getPath();

	int getPort();

	String getKey();

	void send(ClientContext context, DelegatingCommLine commLine, ResponseHandler responseHandler, JpipRequest request) throws JPIPConnectionException;

	void request(DataRequest request, Map<String, String> headers);

	void closeFor(DelegatingCommLine commLine);
}
