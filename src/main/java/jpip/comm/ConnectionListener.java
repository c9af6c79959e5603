/*
 * Callback telling a registered listener that the given Connection has closed.
 */
package jpip.comm;

public interface ConnectionListener {
	void onConnectionClosed(Connection connection);
}
