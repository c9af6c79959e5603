/*
 * Contract for a server connection that can be marked connected, sends DataRequests, reports
 * closing to listeners and exposes its ClientConfig.
 */
package jpip.comm;

public interface Connection {
	void markConnected();

	boolean isConnected();

	void send(DataRequest request);

	void addListener(ConnectionListener listener);

	void removeListener(ConnectionListener listener);

	ClientConfig getConfig();
}
