/*
 * Gives callers one stable line object whose underlying line can be swapped. The constructor takes
 * its first delegate from SessionManager.acquireLine and registers itself in the manager's
 * registry; CnewHandler later replaces the delegate through setDelegate. Request and state calls
 * on the delegate hold lock, listener bookkeeping uses the list's own monitor, and both notify
 * methods call listeners on a copy of the list.
 */
package jpip.comm;

import com.aurora.mscope.emapiclient.jpip.JpipConfig;
import com.aurora.mscope.emapiclient.jpip.JpipRequest;
import com.aurora.mscope.emapiclient.jpip.JpipTarget;
import com.aurora.mscope.emapiclient.jpip.exception.JPIPConnectionException;
import com.aurora.mscope.emapiclient.jpip.exception.NotAChannelCommLineException;
import com.aurora.mscope.emapiclient.jpip.exception.ProtocolNotSupportedException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class DelegatingCommLine implements CommLineOwner {

	private final JpipConfig config;

	private final ResponseHandlerFactory factory;

	private CommLineApi delegate;

	private final List<CommLineListener> listeners = new LinkedList<CommLineListener>();

	private final Object lock = new Object();

	DelegatingCommLine(SessionManager sessionManager, JpipTarget target, JpipConfig config, ResponseHandlerFactory factory)
			throws ProtocolNotSupportedException {
		// This check runs only when the JVM has assertions enabled.
		assert factory != null;

		this.config = config;
		this.factory = factory;
		this.delegate = sessionManager.acquireLine(this, target, config);
		// register adds the registry as a listener, so a later detach unregisters this line.
		sessionManager.registry.register(this);
	}

	public void sendRequest(ClientContext context, JpipRequest request) {
		// Each request gets a new handler, and a connection failure during send reaches that
		// handler's onError instead of the caller.
		ResponseHandler responseHandler = this.factory.create(this);
		try {
			synchronized (lock) {
				this.delegate.send(context, this, responseHandler, request);
			}
		} catch (JPIPConnectionException e) {
			responseHandler.onError(e);
		}
	}

	public void requestData(DataRequest request, Map<String, String> headers) {
		synchronized (lock) {
			this.delegate.request(request, headers);
		}
	}

	void setDelegate(CommLineApi delegate) {
		synchronized (lock) {
			this.delegate = delegate;
			// Listeners hear about the new delegate while lock is still held.
			notifyAttached();
		}
	}

	public Connection getConnection() {
		synchronized (lock) {
			return this.delegate.getConnection();
		}
	}

	public String getChannelId() throws NotAChannelCommLineException {
		if (this.delegate instanceof Channel) {
			return ((Channel) this.delegate).getChannelId();
		} else {
			throw new NotAChannelCommLineException();
		}
	}

	@Override
	public DelegatingCommLine getCommLine() {
		return this;
	}

	public String getHost() {
		return this.delegate.getHost();
	}

	public String getPath() {
		return this.delegate.getPath();
	}

	public int getPort() {
		return this.delegate.getPort();
	}

	public String getKey() {
		return this.delegate.getKey();
	}

	public Map<String, String> getParams() {
		synchronized (lock) {
			return this.delegate.getParams();
		}
	}

	public boolean isClosed() {
		synchronized (lock) {
			return this.delegate == null || this.delegate.isClosed();
		}
	}

	public void addListener(CommLineListener listener) {
		synchronized (this.listeners) {
			this.listeners.add(listener);
		}
	}

	public void removeListener(CommLineListener listener) {
		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}
	}

	private void notifyAttached() {
		List<CommLineListener> current;
		synchronized (this.listeners) {
			// The list is copied so a listener can remove itself during its callback, as
			// CommLineProvider does in onDetached.
			current = new ArrayList<CommLineListener>(this.listeners);
		}
		for (CommLineListener listener : current) {
			listener.onAttached(this);
		}
	}

	private void notifyDetached() {
		List<CommLineListener> current;
		synchronized (this.listeners) {
			current = new ArrayList<CommLineListener>(this.listeners);
		}
		for (CommLineListener listener : current) {
			listener.onDetached(this);
		}
	}

	public void close(boolean force) {
		// Detach is announced before the delegate closes, so the provider drops its reference and
		// the registry unregisters this line first.
		this.notifyDetached();

		synchronized (lock) {
			delegate.closeFor(this);
		}
	}

	@Override
	public JpipConfig getConfig() {
		return this.config;
	}

	@Override
	public void shutdown() {
		// This only notifies listeners; unlike close, it does not call closeFor on the delegate.
		notifyDetached();
	}
}
