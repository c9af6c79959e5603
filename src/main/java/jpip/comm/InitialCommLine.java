/*
 * First line for a target with no reusable connected session, opening its own connection during
 * construction. request passes the response headers to CnewHandler, which asks this line for a
 * stateful Channel or a StatelessCommLine and installs it as the owner's delegate. Both open
 * methods build the new line on this line's connection and then pass the owner to releaseOwner.
 */
package jpip.comm;

import com.aurora.mscope.emapiclient.jpip.JpipConfig;
import com.aurora.mscope.emapiclient.jpip.JpipRequest;
import com.aurora.mscope.emapiclient.jpip.JpipTarget;
import com.aurora.mscope.emapiclient.jpip.exception.ProtocolNotSupportedException;
import com.aurora.mscope.emapiclient.network.exception.UnsupportedProtocolException;

import java.util.Map;

import org.apache.log4j.Logger;

public class InitialCommLine extends CommLine {
	private static final Logger log = Logger.getLogger(InitialCommLine.class);

	private final SessionManager sessionManager;
	private final ConnectionManager connectionManager;
	private final ClientContext context;

	private final ModelParameterFilter modelFilter;

	InitialCommLine(SessionManager sessionManager, ConnectionManager connectionManager, ClientContext context,
					CommLineOwner owner, JpipTarget target, JpipConfig config) throws ProtocolNotSupportedException {
		super(owner, target);
		log.debug("Creating new initial comm line");

		this.sessionManager = sessionManager;
		this.connectionManager = connectionManager;
		this.context = context;
		this.modelFilter = new ModelParameterFilter(config);

		// Because the connection opens here, an unsupported protocol makes construction fail, and
		// with it acquireLine and the DelegatingCommLine constructor.
		connect(target);
	}

	private void connect(JpipTarget target) throws ProtocolNotSupportedException {
		Connection connection;
		try {
			connection = this.connectionManager.openConnection(target);
		} catch (UnsupportedProtocolException ex) {
			throw new ProtocolNotSupportedException(target);
		}
		setConnection(connection);
	}

	@Override
	void handleRequest(JpipRequest request) {
		super.handleRequest(request);
		this.modelFilter.applyConfig(params);
	}

	@Override
	public void request(DataRequest request, Map<String, String> headers) {
		// This runs before tracking, so the owner's delegate may already be replaced when the
		// request is tracked.
		CnewHandler.handleCnew(this, headers);

		log.debug("Issuing data request for " + request);

		RequestSource source = request.getSource();
		if (source instanceof JpipRequest) {
			this.context.getRequestTracker().track((JpipRequest) source);
		}
	}

	@Override
	public ChannelHandle openChannel(JpipTarget target, String cid) {
		Connection connection = getConnection();
		// With no connection, null is returned and CnewHandler keeps this line as the delegate.
		if (connection != null) {
			final Channel channel = new Channel(this.sessionManager, owner, target, connection, cid);
			releaseOwner(this.owner);
			return channel;
		} else {
			log.info("No connection available");
			return null;
		}
	}

	@Override
	public ChannelHandle openStatelessChannel(JpipTarget target) {
		StatelessCommLine channel = new StatelessCommLine(this.owner, target, getConnection());
		releaseOwner(this.owner);
		return channel;
	}

	@Override
	public String toString() {
		return super.toString() + " (InitialCommLine)";
	}
}
