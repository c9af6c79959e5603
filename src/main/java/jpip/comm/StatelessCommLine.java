/*
 * Sends each request as an independent stateless task over the connection it was given, with fresh
 * parameters holding only the path. Releasing the line shuts down its owner, and detaching does
 * nothing.
 */
package jpip.comm;

import com.aurora.mscope.emapiclient.jpip.JpipRequest;
import com.aurora.mscope.emapiclient.jpip.JpipTarget;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class StatelessCommLine extends BaseCommLine {
	private static final Logger log = Logger.getLogger(StatelessCommLine.class);

	private final CommLineOwner owner;

	private final ModelParameterFilter modelFilter;

	StatelessCommLine(CommLineOwner owner, JpipTarget target, Connection connection) {
		super(target, connection);
		log.debug("Creating new stateless comm line");

		this.owner = owner;
		this.modelFilter = new ModelParameterFilter(owner.getConfig());
	}

	@Override
	public void send(ClientContext context, DelegatingCommLine commLine, ResponseHandler responseHandler, JpipRequest request) {
		log.debug("Issuing stateless request for " + request);

		updatePathParam();

		RequestTask task = new StatelessRequestTask(context, request);
		task.setCommLine(commLine);
		task.setResponseHandler(responseHandler);
		task.execute();
	}

	private void updatePathParam() {
		// Each request gets a new map, so no parameters carry over from earlier requests.
		this.params = new HashMap<String, String>();
		this.params.put("path", path);
		this.modelFilter.applyConfig(params);
	}

	@Override
	public String toString() {
		return super.toString() + " (StatelessCommLine)";
	}

	@Override
	void release() {
		// For a DelegatingCommLine owner, shutdown notifies its detach listeners.
		this.owner.shutdown();
	}

	@Override
	void detach(CommLineOwner owner) {
		// ignored
	}
}
