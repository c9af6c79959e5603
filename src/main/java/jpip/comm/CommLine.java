/*
 * Base for comm lines that belong to a CommLineOwner. It keeps the owner's DelegatingCommLine,
 * turns each sent JpipRequest into its params map before passing the send on, and detaches and
 * closes itself when releasing an owner.
 */
package jpip.comm;

import com.aurora.mscope.emapiclient.jpip.JpipRequest;
import com.aurora.mscope.emapiclient.jpip.JpipTarget;

abstract class CommLine extends BaseCommLine implements ConnectableCommLine {
	private final DelegatingCommLine commLine;

	CommLine(CommLineOwner owner, JpipTarget target) {
		super(target, null);
		this.owner = owner;
		this.commLine = owner.getCommLine();
	}

	void handleRequest(JpipRequest request) {
		this.params = request.getParameters();
	}

	@Override
	public void send(ClientContext context, DelegatingCommLine commLine, ResponseHandler responseHandler, JpipRequest request) {
		// handleRequest runs first, so params already hold this request's fields when the send
		// goes on.
		handleRequest(request);
		super.send(context, commLine, responseHandler, request);
	}

	void releaseOwner(CommLineOwner owner) {
		detach(owner);
		close();
	}

	@Override
	public DelegatingCommLine getCommLine() {
		return this.commLine;
	}
}
