/*
 * Groups the channels that share one session key and one connection, and listens to that
 * connection. Channels are appended in order, so latestChannel is the one added last, which
 * SessionManager reuses for shared lines. When the connection reports it closed, the session
 * closes its channels and removes itself from the manager; an explicit close first detaches from
 * the connection.
 */
package jpip.comm;

import com.aurora.mscope.emapiclient.jpip.JpipConfig;
import com.aurora.mscope.emapiclient.jpip.JpipTarget;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

final class Session implements ConnectionListener {
	private static final Logger log = Logger.getLogger(Session.class);

	private final SessionManager manager;

	private final JpipTarget target;

	private Connection connection;

	private final List<Channel> channels;

	final ModelParameterFilter modelFilter;

	Session(SessionManager manager, JpipTarget target, JpipConfig config, Connection connection) {
		this.manager = manager;
		this.target = target;
		this.connection = connection;
		this.connection.addListener(this);
		this.channels = new LinkedList<Channel>();
		this.modelFilter = new ModelParameterFilter(config);
	}

	public void addChannel(Channel channel) {
		// A channel with another session key would break the grouping that SessionManager's
		// lookups rely on.
		if (!getKey().equals(SessionManager.channelKey(channel))) {
			throw new RuntimeException("Comm line does not match session!");
		}
		this.channels.add(channel);
		log.debug("Added comm line " + channel);
	}

	public void removeChannel(Channel channel) {
		if (!this.channels.contains(channel)) {
			throw new RuntimeException("Channel " + channel.getChannelName() + " unknown!");
		}
		this.channels.remove(channel);
		log.debug("Removed commLine " + channel);
	}


	public Channel latestChannel() {
		if (this.channels.isEmpty()) {
			throw new RuntimeException("No comm line available in session!");
		}
		return this.channels.get(this.channels.size() - 1);
	}

	public boolean hasChannels() {
		return !this.channels.isEmpty();
	}

	public boolean isConnected() {
		return this.connection.isConnected();
	}

	/**
	 * The listener is removed first; on an HttpConnection, removing the last listener disconnects
	 * it.
	 */
	public void close() {
		log.info("Closing session");
		this.connection.removeListener(this);
		this.connection = null;
		closeChannels();
	}

	String getKey() {
		return this.target.getSessionKey();
	}

	@Override
	public String toString() {
		return getKey();
	}

	@Override
	public void onConnectionClosed(Connection connection) {
		closeChannels();
		this.manager.removeSession(this);
		// Cleared after closing, so the removed session holds no channels.
		this.channels.clear();
	}

	private void closeChannels() {
		Channel[] channels;
		synchronized (this) {
			// Closing walks a copy, so channels leaving the list during close do not disturb the
			// loop.
			channels = this.channels.toArray(new Channel[0]);
		}

		for (Channel channel : channels) {
			channel.close();
		}
	}

	public Connection getConnection() {
		return this.connection;
	}

	public JpipTarget getTarget() {
		return this.target;
	}
}
