/*
 * Executes queued data requests as HTTP GETs through one commons-httpclient client bound to the
 * target host. enqueue pushes onto the front of the queue and run pops from the front, so the
 * newest pending request runs first. run loops until stop sets the flag, and HttpConnection also
 * interrupts the thread to end a pending wait. Each request gets its result through onResponse or
 * onError, and connection-level errors also call handleFailure on the owning HttpConnection.
 */
package jpip.comm;

import com.aurora.mscope.emapiclient.network.exception.HTTPException;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;

public class HttpExecutor
		implements Runnable {
	private static final Logger log = Logger.getLogger(HttpExecutor.class);
	private HttpConnection connection;
	private HttpClient httpClient;
	private final LinkedList<DataRequest> queue = new LinkedList<DataRequest>();
	private boolean stopped = false;

	public HttpExecutor(HttpConnection connection, String host, int port, String protocol) {
		this.connection = connection;

		// e.g. protocol "jpip" with port 0 becomes http on port 80, and "https" with port 0 uses
		// 443.
		if ("jpip".equals(protocol)) {
			protocol = "http";
		}

		if (port <= 0) {
			if ("https".equals(protocol))
				port = 443;
			else {
				port = 80;
			}
		}
		this.httpClient = new HttpClient(new SimpleHttpConnectionManager(true));
		this.httpClient.getHostConfiguration().setHost(host, port, protocol);
	}

	void enqueue(DataRequest request) {
		synchronized (this.queue) {
			this.queue.addFirst(request);
			// Wakes the run loop if it is waiting for work.
			this.queue.notifyAll();
		}
	}

	public synchronized boolean isActive() {
		return true;
	}

	public void stop() {
		this.stopped = true;
	}

	@Override
	public void run() {
		while (!this.stopped)
			try {
				DataRequest request;
				synchronized (this.queue) {
					while (this.queue.isEmpty()) {
						this.queue.wait();
					}
					request = this.queue.removeFirst();
				}

				execute(request);
			} catch (InterruptedException ex) {
				log.error("Received interrupt");
			}
	}

	private synchronized void execute(DataRequest request) {
		String url = UrlBuilder.fullUrl(request);

		log.debug("Executing " + url);

		GetMethod method = new GetMethod(url);
		try {
			this.httpClient.executeMethod(method);

			// A 400 or 404 whose status text contains "channel" counts as a lost channel and goes
			// through handleFailure; any other status of 300 or more becomes an HTTPException,
			// which is reported without handleFailure.
			if (method.getStatusCode() >= 300) {
				if ((method.getStatusCode() == HttpStatus.SC_NOT_FOUND) || (method.getStatusCode() == HttpStatus.SC_BAD_REQUEST)) {
					if (method.getStatusText().contains("channel")) {
						throw new IllegalStateException("Connection has been closed and reopened");
					}
				}
				if (log.isDebugEnabled()) {
					log.debug("HTTP Error " + method.getStatusCode() + " " + method.getResponseBodyAsString());
				}
				throw new HTTPException(request, method.getStatusCode(), method.getStatusText());
			}

			Map<String, String> headers = toHeaderMap(method.getResponseHeaders());
			InputStream body = method.getResponseBodyAsStream();

			if (log.isDebugEnabled()) {
				String status = method.getStatusCode() + " - " + method.getStatusText();
				log.debug("Handling response (" + status + ") to " + url);
			}

			// The finally block releases the connection, so onResponse must read the body before
			// it returns.
			request.onResponse(headers, body);
		} catch (IllegalStateException e) {
			this.connection.handleFailure();
			request.onError(e, true);
		} catch (ConnectException e) {
			this.connection.handleFailure();
			request.onError(e, false);
		} catch (SocketException e) {
			this.connection.handleFailure();
			request.onError(e, true);
		} catch (Exception e) {
			request.onError(e, false);
		} finally {
			method.releaseConnection();
		}
	}

	private Map<String, String> toHeaderMap(Header[] headers) {
		Map<String, String> headerMap = new HashMap<String, String>();
		// When a header name repeats, only its last value is kept.
		for (Header header : headers) {
			headerMap.put(header.getName(), header.getValue());
		}
		return headerMap;
	}
}
