/*
 * Keeps open sessions per session key and picks the line that a new DelegatingCommLine starts
 * with. acquireLine reuses the first connected session for the target's key, discarding
 * disconnected ones ahead of it, or else builds an InitialCommLine on a new connection.
 * createSession starts a session for a channel and addChannel adds more channels to it.
 * removeChannel closes and removes a session once it loses its last channel, and removeSession
 * drops one whose connection closed.
 */
package jpip.comm;

import com.aurora.mscope.emapiclient.jpip.JpipConfig;
import com.aurora.mscope.emapiclient.jpip.JpipTarget;
import com.aurora.mscope.emapiclient.jpip.exception.ProtocolNotSupportedException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public final class SessionManager {
	private static final Logger log = Logger.getLogger(SessionManager.class);

	private final ConnectionManager connectionManager;

	/**
	 * Passed to each InitialCommLine, and null until setContext is called.
	 */
	private ClientContext context;

	/**
	 * DelegatingCommLine's constructor registers each new line here.
	 */
	final CommLineRegistry registry = new CommLineRegistry();

	private final Map<String, List<Session>> sessionsByKey;

	public SessionManager(ConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
		this.sessionsByKey = new HashMap<String, List<Session>>();
	}

	public void setContext(ClientContext context) {
		this.context = context;
	}


	ConnectableCommLine acquireLine(CommLineOwner owner, JpipTarget target, JpipConfig config) throws ProtocolNotSupportedException {
		Session session = null;

		List<Session> sessions = this.sessionsByKey.get(sessionKeyOf(target));
		if (sessions != null) {
			while (!sessions.isEmpty() && session == null) {
				session = sessions.get(0);
				// e.g. with sessions [A disconnected, B connected], A is closed and removed, then
				// B is reused.
				if (session != null && !session.isConnected()) {
					session.close();
					sessions.remove(session);
					session = null;
				}
			}
			if (session != null) {
				// The shared line uses the session's connection and its latest channel.
				return new SharedCommLine(this, owner, session.getTarget(), session.getConnection(), session.latestChannel(), session);
			}
		}

		return new InitialCommLine(this, connectionManager, context, owner, target, config);
	}

	Session createSession(Channel channel, JpipConfig config) {
		String key = channelKey(channel);
		// channelKey and acquireLine both use the target's session key, so later acquireLine calls
		// for a matching target find a session created here.
		if (!this.sessionsByKey.containsKey(key)) {
			this.sessionsByKey.put(key, new LinkedList<Session>());
		}

		Session session = new Session(this, channel.getTarget(), config, channel.getConnection());
		session.addChannel(channel);
		this.sessionsByKey.get(key).add(session);

		log.debug("Registered new session " + session + " for channel " + channel);

		return session;
	}

	void addChannel(Channel channel, Session session) {
		String key = channelKey(channel);
		if (!this.sessionsByKey.containsKey(key)) {
			throw new RuntimeException("No session-list for channel's path available!");
		}
		if (!this.sessionsByKey.get(key).contains(session)) {
			throw new RuntimeException("Specified session is unknown!");
		}
		session.addChannel(channel);

		log.debug("Added channel " + channel + " to session " + session);
	}

	void removeChannel(Channel channel, Session session) {
		String key = channelKey(channel);
		if (!this.sessionsByKey.containsKey(key)) {
			throw new RuntimeException("No session-list for channel's path available!");
		}
		if (!this.sessionsByKey.get(key).contains(session)) {
			throw new RuntimeException("Specified session is unknown!");
		}
		session.removeChannel(channel);

		log.debug("Removed channel " + channel + " from session " + session);

		if (!session.hasChannels()) {
			session.close();
			this.sessionsByKey.get(key).remove(session);
			log.debug("Removed empty session " + session);
		}
		// Removing an empty list lets the key vanish from sessionsByKey again.
		if (this.sessionsByKey.get(key).size() == 0) {
			this.sessionsByKey.remove(key);
		}
	}

	void removeSession(Session session) {
		List<Session> sessions = this.sessionsByKey.get(session.getKey());
		// Because of short-circuit order, the key is removed only when this session was in the
		// list and the list is now empty.
		if (sessions != null && sessions.remove(session) && sessions.isEmpty()) {
			this.sessionsByKey.remove(session.getKey());
		}
	}

	private static String sessionKeyOf(JpipTarget target) {
		return target.getSessionKey();
	}

	static String channelKey(Channel channel) {
		return sessionKeyOf(channel.getTarget());
	}
}
