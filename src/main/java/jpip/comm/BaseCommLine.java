/*
 * Shared base for comm lines bound to one JpipTarget and one Connection. The line listens to its
 * connection from construction, so a closed connection closes the line. Closing unregisters the
 * line and shuts down its owner if one is still set. closeFor runs the release hook, which
 * subclasses override, between detaching the owner and closing.
 */
package jpip.comm;

import com.aurora.mscope.emapiclient.jpip.JpipRequest;
import com.aurora.mscope.emapiclient.jpip.JpipTarget;

import java.util.HashMap;
import java.util.Map;

abstract class BaseCommLine implements ChannelHandle, ConnectionListener {
	protected final JpipTarget target;

	private Connection connection;

	protected Map<String, String> params = new HashMap<String, String>();

	protected String path;

	protected CommLineOwner owner;

	private boolean closed = false;

	BaseCommLine(JpipTarget target, Connection connection) {
		this.target = target;
		// The path is copied from the target once; getPath returns this copy, while host, port and
		// key are read from the target on each call.
		this.path = target.getPath();
		setConnection(connection);
	}

	void setConnection(Connection connection) {
		this.connection = connection;
		if (connection != null) {
			connection.addListener(this);
		}
	}

	void release() {
	}

	/**
	 * Clears the owner only when it is the same object passed, leaving any other owner in place.
	 */
	void detach(CommLineOwner owner) {
		if (this.owner == owner) {
			this.owner = null;
		}
	}

	void close() {
		// The flag makes repeated closes unregister the listener only once, but the owner shutdown
		// below runs on every call while an owner is set.
		if (!this.closed) {
			this.closed = true;
			this.connection.removeListener(this);
		}
		if (this.owner != null) {
			this.owner.shutdown();
		}
	}

	@Override
	public void onConnectionClosed(Connection connection) {
		close();
	}

	@Override
	public void closeFor(DelegatingCommLine commLine) {
		// Detaching first means close will not call shutdown on the owner that asked for the
		// close.
		detach(commLine);
		release();
		close();
	}

	@Override
	public void send(ClientContext context, DelegatingCommLine commLine, ResponseHandler responseHandler, JpipRequest request) {
		RequestTask task = new RequestTask(request);
		task.setCommLine(commLine);
		task.setResponseHandler(responseHandler);
		task.execute();
	}

	@Override
	public void request(DataRequest request, Map<String, String> headers) {
	}

	@Override
	public boolean isClosed() {
		return this.closed;
	}

	@Override
	public Map<String, String> getParams() {
		return this.params;
	}

	@Override
	public Connection getConnection() {
		return this.connection;
	}

	public JpipTarget getTarget() {
		return this.target;
	}

	@Override
	public String getHost() {
		return this.target.getHost();
	}

	@Override
	public String getPath() {
		return this.path;
	}

	@Override
	public int getPort() {
		return this.target.getPort();
	}

	@Override
	public String getKey() {
		return this.target.getSessionKey();
	}
}
