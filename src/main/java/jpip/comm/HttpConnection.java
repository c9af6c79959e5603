/*
 * Runs data requests for one client config on a background thread that drains an HttpExecutor
 * queue. send starts that thread on first use and restarts it when it has died; send sets the
 * connected flag, and disconnect or handleFailure clear it. A failure notifies listeners that the
 * connection closed, and removing the last listener disconnects it and releases it to the
 * ConnectionManager.
 */
package jpip.comm;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class HttpConnection
		implements Connection {
	private static final Logger log = Logger.getLogger(HttpConnection.class);
	private final ConnectionManager connectionManager;
	private final List<ConnectionListener> listeners = new LinkedList<ConnectionListener>();
	private final ClientConfig config;
	private boolean connected;
	private HttpExecutor executor;
	private Thread thread;
	private final Object lock = new Object();

	public HttpConnection(ClientConfig config, ConnectionManager connectionManager) {
		this.config = config;
		this.connectionManager = connectionManager;
		this.executor = new HttpExecutor(this, config.getHost(), config.getPort(), config.getProtocol());
	}

	@Override
	public void markConnected() {
		this.connected = true;
	}

	public void disconnect() {
		if (this.thread != null) {
			log.debug("Interrupting executor thread");
			this.executor.stop();
			this.thread.interrupt();
		}
		this.connected = false;
		this.connectionManager.release(this);
	}

	@Override
	public boolean isConnected() {
		// executor.isActive returns true, so the result follows the connected flag.
		return (this.connected) && (this.executor.isActive());
	}

	@Override
	public synchronized void send(DataRequest request) {
		try {
			if (!this.connected) {
				log.info("Not connected, attempting reconnect");
				// A reconnect here only sets the flag; the executor thread is started below if
				// needed.
				markConnected();
			}

			if ((this.thread == null) || (!this.thread.isAlive())) {
				this.thread = new Thread(this.executor, "HttpClient");
				this.thread.start();
			}
			this.executor.enqueue(request);
		} catch (Exception e) {
			// An error while starting the thread or queueing goes to the request rather than the
			// caller.
			request.onError(e, false);
		}
	}

	@Override
	public void addListener(ConnectionListener listener) {
		synchronized (this.lock) {
			this.listeners.add(listener);
		}
	}

	@Override
	public void removeListener(ConnectionListener listener) {
		synchronized (this.lock) {
			this.listeners.remove(listener);
			if (this.listeners.size() == 0) {
				disconnect();
			}
		}
	}

	@Override
	public ClientConfig getConfig() {
		return this.config;
	}

	public void handleFailure() {
		this.connected = false;

		ConnectionListener[] toNotify;
		synchronized (this.lock) {
			// Listeners are called on a snapshot outside the lock; the list is then cleared before
			// disconnect releases the connection.
			toNotify = this.listeners.toArray(new ConnectionListener[this.listeners.size()]);
		}

		for (ConnectionListener listener : toNotify) {
			listener.onConnectionClosed(this);
		}

		synchronized (this.lock) {
			this.listeners.clear();
		}

		disconnect();
	}
}
