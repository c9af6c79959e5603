/*
 * A comm line on an existing connection that serves one Channel within one Session. Every request
 * it sends carries the channel's cid. Response headers go to CnewHandler. openChannel replaces
 * this line with a Channel on the same connection and session.
 */
package jpip.comm;

import com.aurora.mscope.emapiclient.jpip.JpipRequest;
import com.aurora.mscope.emapiclient.jpip.JpipTarget;

import java.util.Map;

final class SharedCommLine extends CommLine {
	private final SessionManager manager;

	private final Channel channel;

	private final Session session;

	SharedCommLine(SessionManager manager, CommLineOwner owner, JpipTarget target, Connection connection, Channel channel, Session session) {
		super(owner, target);
		this.manager = manager;
		this.channel = channel;
		this.session = session;
		setConnection(connection);
	}

	@Override
	void handleRequest(JpipRequest request) {
		// params is the copy CommLine made from the request, so adding cid leaves the JpipRequest
		// untouched. For example, {fsiz=256,256} becomes {fsiz=256,256, cid=c2} for channel c2.
		super.handleRequest(request);
		this.params.put("cid", this.channel.getChannelId());
	}

	@Override
	public void request(DataRequest request, Map<String, String> headers) {
		CnewHandler.handleCnew(this, headers);
	}

	@Override
	public ChannelHandle openChannel(JpipTarget target, String cid) {
		Channel channel = new Channel(this.manager, this.owner, target, getConnection(), cid, this.session);
		// The owner is detached and this line closed once the Channel exists, so this line is not
		// to be used after openChannel.
		releaseOwner(this.owner);
		return channel;
	}

	@Override
	public ChannelHandle openStatelessChannel(JpipTarget target) {
		return null;
	}
}
