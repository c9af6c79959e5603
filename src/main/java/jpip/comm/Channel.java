/*
 * A comm line that carries a channel id and belongs to a session. The constructor either has the
 * manager create a new session for the line or adds the line to the given session. send stamps
 * each request's parameters with the cid and passes them through the session's model filter before
 * the base send runs.
 */
package jpip.comm;

import com.aurora.mscope.emapiclient.jpip.JpipRequest;
import com.aurora.mscope.emapiclient.jpip.JpipTarget;

final class Channel extends BaseCommLine {
	private final SessionManager manager;

	private final String cid;

	private final Session session;

	Channel(SessionManager manager, CommLineOwner owner, JpipTarget target, Connection connection, String cid) {
		this(manager, owner, target, connection, cid, null);
	}

	Channel(SessionManager manager, CommLineOwner owner, JpipTarget target, Connection connection, String cid, Session session) {
		super(target, connection);
		this.manager = manager;
		this.owner = owner;
		this.cid = cid;
		if (session == null) {
			this.session = manager.createSession(this, owner.getConfig());
		} else {
			manager.addChannel(this, session);
			this.session = session;
		}
	}

	public String getChannelId() {
		return this.cid;
	}

	public String getChannelName() {
		return this.cid + "@" + getKey();
	}

	@Override
	public void send(ClientContext context, DelegatingCommLine commLine, ResponseHandler responseHandler, JpipRequest request) {
		// params is replaced, not merged, on each send, so getParams reflects the latest request.
		this.params = request.getParameters();
		this.params.put("cid", this.cid);
		this.session.modelFilter.filterModel(this.params);
		super.send(context, commLine, responseHandler, request);
	}

	@Override
	void release() {
		// Runs from closeFor, before close, to take this channel out of its session.
		this.manager.removeChannel(this, this.session);
	}

	@Override
	public String toString() {
		return getChannelName();
	}
}
