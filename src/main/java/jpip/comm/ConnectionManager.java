/*
 * Opens a new HttpConnection on each call for targets whose protocol is http, https or jpip. Open
 * connections are tracked in a set until release removes them.
 */
package jpip.comm;

import com.aurora.mscope.emapiclient.jpip.JpipTarget;
import com.aurora.mscope.emapiclient.network.exception.UnsupportedProtocolException;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ConnectionManager {
	private static final List<String> PROTOCOLS = Arrays.asList("http", "https", "jpip");

	/**
	 * A CopyOnWriteArraySet lets the set be iterated while other threads add or release
	 * connections.
	 */
	final Set<Connection> connections = new CopyOnWriteArraySet<Connection>();

	Connection openConnection(JpipTarget target) throws UnsupportedProtocolException {
		// Any other protocol, e.g. ftp, throws before a connection is made or added. The test is
		// case-sensitive, so "HTTP" fails too.
		if (!PROTOCOLS.contains(target.getProtocol())) {
			throw new UnsupportedProtocolException(target.getProtocol());
		}
		Connection connection = new HttpConnection(target, this);
		this.connections.add(connection);
		return connection;
	}

	void release(Connection connection) {
		this.connections.remove(connection);
	}
}
