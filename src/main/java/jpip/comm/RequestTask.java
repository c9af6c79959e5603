/*
 * Carries one JpipRequest through a DelegatingCommLine. execute takes the line's params and sends
 * this task over the line's connection. The connection then reads target and parameters from this
 * task and calls onResponse or onError. setCommLine must come before execute, and
 * setResponseHandler must come before any answer arrives.
 */
package jpip.comm;

import com.aurora.mscope.emapiclient.jpip.JpipRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class RequestTask implements DataRequest {
	protected final JpipRequest request;

	private DelegatingCommLine commLine;

	private ResponseHandler responseHandler;

	private Map<String, String> parameters;

	RequestTask(JpipRequest request) {
		this.request = request;
	}

	public void setCommLine(DelegatingCommLine commLine) {
		this.commLine = commLine;
	}

	public void setResponseHandler(ResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	public void execute() {
		// Until execute has run, getParameters returns null.
		this.parameters = this.commLine.getParams();
		this.commLine.getConnection().send(this);
	}

	@Override
	public Map<String, String> getParameters() {
		return this.parameters;
	}

	@Override
	public String getHost() {
		return this.commLine.getHost();
	}

	@Override
	public int getPort() {
		return this.commLine.getPort();
	}

	@Override
	public String getProtocol() {
		String protocol = this.commLine.getConnection().getConfig().getProtocol();
		// A jpip connection is carried over plain HTTP, so jpip becomes http, while http and https
		// pass through unchanged.
		return "jpip".equals(protocol) ? "http" : protocol;
	}

	@Override
	public String getPath() {
		return this.commLine.getPath();
	}

	@Override
	public RequestSource getSource() {
		return this.request;
	}

	@Override
	public void onResponse(Map<String, String> headers, InputStream body) throws IOException {
		// The line sees the response headers, such as JPIP-cnew, before the handler reads the
		// body.
		this.commLine.requestData(this, headers);
		this.responseHandler.onResponse(headers, body);
	}

	@Override
	public void onError(Exception e, boolean retry) {
		// Only the exception reaches the handler; the retry flag is not passed on.
		this.responseHandler.onError(e);
	}

	@Override
	public String toString() {
		return String.valueOf(this.request);
	}
}
