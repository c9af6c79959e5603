/*
 * A RequestTask that records its request in the client context's tracker when executed and merges
 * the request's fields with the line's params.
 */
package jpip.comm;

import com.aurora.mscope.emapiclient.jpip.JpipRequest;

import java.util.Map;

public class StatelessRequestTask extends RequestTask {
	private final ClientContext context;

	StatelessRequestTask(ClientContext context, JpipRequest request) {
		super(request);
		this.context = context;
	}

	@Override
	public void execute() {
		this.context.getRequestTracker().track(this.request);
		super.execute();
	}

	@Override
	public Map<String, String> getParameters() {
		// Request fields go in first and line params overwrite shared keys. For example, request
		// {fsiz=256,256} with params {fsiz=128,128, cid=c2} gives {fsiz=128,128, cid=c2}.
		Map<String, String> parameters = this.request.getParameters();
		parameters.putAll(super.getParameters());
		return parameters;
	}
}
